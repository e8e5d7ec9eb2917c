/*
 * Runs JavaScript in a WebView through javascript: URLs, including a script that adds HTML to the
 * loaded page.
 */
package com.altedor.kt.tools;

import android.webkit.WebView;

public class WebTools {

    public static void loadScript(WebView webView, String script){
        webView.loadUrl("javascript:" + script);
    }

    /**
     * The tag's text is spliced into a double-quoted JavaScript string and set as the innerHTML of
     * a hidden div appended to the first body element.
     */
    public static void insertStyle(WebView webView, StyleHtmlTag htmlTag){
        String script = "(function() {\n" +
                "    var div = document.createElement(\"div\");\n" +
                "    var body = document.getElementsByTagName(\"body\")[0];\n" +
                "    div.style.display = \"none\";\n" +
                "    div.innerHTML = \"" + htmlTag.toString() + "\";\n" +
                "    body.appendChild(div);\n" +
                "})();";
        loadScript(webView, script);
    }
}
