/*
 * Renders as a self-closing tag from its name and attributes.
 */
package com.altedor.kt.tools

class SingularHtmlTag(name: String) : HTMLTag(name) {
    override fun toString(): String {
        return newHtmlNoneBlock(name, attributes)
    }
}
