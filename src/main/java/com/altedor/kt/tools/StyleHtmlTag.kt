/*
 * Collects CSS rules by selector in insertion order and renders them inside a style element.
 */
package com.altedor.kt.tools

class StyleHtmlTag : HTMLTag("style") {
    protected val selectors: MutableMap<String, Map<String, String>> = LinkedHashMap()

    fun putProperty(selector: String, properties: Map<String,String>) {
        selectors.put(selector,properties)
    }

    /**
     * An unknown selector makes !! throw, which is caught so an empty map comes back; known
     * selectors return mutable copies.
     */
    fun getProperty(name: String): Map<String,String> {
        try {
            return selectors[name]!!.toMutableMap()
        } catch (e: Exception) {
            // unknown selector: fall back to an empty map
        }
        return LinkedHashMap()
    }

    /**
     * A selector p with color red renders as p {color:red;} followed by a space.
     */
    override fun toString(): String {
        var d = ""
        selectors.forEach { selector ->
            d += "${selector.key} {"
            var f = ""
            selector.value.forEach {
                f += "${it.key}:${it.value};"
            }
            d += "$f} "
        }
        return newBlockTag(d,name,attributes)
    }
}
