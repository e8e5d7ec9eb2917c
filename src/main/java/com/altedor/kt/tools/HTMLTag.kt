package com.altedor.kt.tools

/**
 * Base for HTML builders: it holds a tag name and attributes kept in insertion order, which the
 * helpers below render into block or self-closing markup.
 */
open class HTMLTag(val name: String) {

    protected val attributes: MutableMap<String, String> = LinkedHashMap()

    fun addAttributes(attrs: Map<String, String>) {
        attributes.putAll(attrs)
    }

    fun removeAttribute(name:String) {
        attributes.remove(name)
    }

}

/**
 * Each pair becomes key="value" followed by a space, so {id=a} gives id="a" with a trailing space.
 */
private fun buildAttributesString(attrs: Map<String, String>): String {
    var d = ""
    attrs.forEach { (key, value) ->
        d += "$key=\"$value\" "
    }
    return d
}

internal fun newBlockTag(
    content: String,
    name: String = "div",
    attrs: Map<String, String>,
): String {

    return "<$name ${buildAttributesString(attrs)} >$content</$name>"
}


internal fun newHtmlNoneBlock(name: String, attrs: Map<String, String>): String {


    val attributesString = buildAttributesString(attrs)

    return "<$name $attributesString />"
}
