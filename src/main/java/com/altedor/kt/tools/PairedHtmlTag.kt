/*
 * Builds a tag with opening and closing markup whose content is the body text followed by each
 * child's rendering. Children render recursively through their own toString.
 */
package com.altedor.kt.tools

open class PairedHtmlTag(name: String, val body: String) :
    HTMLTag(name) {

    constructor(name: String, lines: List<String>) : this(name,
        lines.joinToString(""))

    protected val childList = mutableListOf<HTMLTag>()

    fun addChildren(childs: List<HTMLTag>) {
        childList.addAll(childs)
    }

    fun removeChildAt(index: Int) {
        childList.removeAt(index)
    }

    /**
     * Returns a copy, so changes to it don't reach childList.
     */
    fun getChildren(): List<HTMLTag> {
        return childList.toList()
    }

    fun getChildAt(index: Int): HTMLTag {
        return childList[index]
    }

    override fun toString(): String {
        var b = body
        childList.forEach {
            b += it.toString()
        }
        return newBlockTag(b, name, attributes)
    }
}
