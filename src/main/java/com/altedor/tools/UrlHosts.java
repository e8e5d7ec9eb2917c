/*
 * Tells whether text starts with a scheme, "://" and a host.
 */
package com.altedor.tools;

import java.util.regex.Pattern;

public final class UrlHosts {

    /**
     * A scheme such as http or https, "://" and a host.
     */
    private static final Pattern URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^\\s/?#]+");

    /**
     * True for a web address, so that an attribute value such as "https://a.example/a b" stays one
     * entry; false for ordinary values such as "x y".
     */
    public static boolean isUrl(String text) {
        // The ^ anchor means find checks only the start; "a.example" has no scheme and fails.
        return URL.matcher(text).find();
    }
}
