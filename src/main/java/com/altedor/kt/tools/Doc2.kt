/*
 * Rewrites a Doc's text by finding tags with Doc's finders and replacing the first literal
 * occurrence of each found tag's text. It works on a copy of the text and returns a new Doc2 on
 * the same root, leaving this one unchanged.
 */
package com.altedor.kt.tools

import com.altedor.tools.Doc

class Doc2(doc: Doc) : Doc(doc.root(), doc.toString()) {

    fun emptyTags(tags: List<String>, count: Int = -1): Doc2 {
        var src = toString()
        tags.forEach { tag ->

            val founds = Doc(root(), src).findTag(tag)
            founds.forEach { found ->
                val whatToReplace = found.toString()
                src = src.replaceFirst(whatToReplace, "")
            }
        }
        return Doc2(Doc(root(), src))
    }

    /**
     * The provider gets each found tag wrapped as a Doc2 and returns the text that takes its
     * place.
     */
    fun replaceContentOfTags(tags: List<String>, provider: (Doc2) -> String): Doc2 {
        var src = toString()
        tags.forEach { tag ->
            val founds = Doc(root(), src).findTag(tag)
            founds.forEach { found ->
                val whatToReplace = found.toString()
                val whatYouWant = provider(Doc2(found))
                src = src.replaceFirst(whatToReplace, whatYouWant)
            }
        }
        return Doc2(Doc(root(), src))
    }

    fun emptyByAttribute(tag: String, attributeName: String, attributeValue: String, count: Int = -1): Doc2 {
        var src = toString()
        val founds = Doc(root(), src).findTagByAttribute(tag, attributeName, attributeValue)
        // A positive count caps the removals, otherwise every match goes; for example, count 2
        // with five matches removes two and then breaks once counter reaches 0.
        var counter = if (count > 0) count else founds.size
        for (found in founds) {
            val whatToReplace = found.toString()
            src = src.replaceFirst(whatToReplace, "")
            counter--
            if (counter <= 0)
                break
        }
        return Doc2(Doc(root(), src))
    }
}
