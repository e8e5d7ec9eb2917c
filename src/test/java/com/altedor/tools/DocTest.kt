/*
 * Plain JUnit checks, with no Android runtime, of the HTML string helpers: Doc's tag, attribute
 * and text searches, Doc2's emptying and replacing of tag contents, and the tag classes that
 * render markup. Each test builds a Doc from literal HTML and compares toString results, which
 * give a matched tag's inner content without the tag itself.
 */
package com.altedor.tools

import com.altedor.kt.tools.Doc2
import com.altedor.kt.tools.PairedHtmlTag
import com.altedor.kt.tools.SingularHtmlTag
import com.altedor.kt.tools.StyleHtmlTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DocTest {

    private val nested = Doc("html", "<p>a<p>b</p></p><p>c</p>")

    private fun texts(docs: List<Doc>) = docs.map { it.toString() }

    @Test
    fun findTopTagKeepsNestedTagsAsChildrenAndFindTagListsThemAll() {
        // findTopTag returns only outermost p tags, so the inner p stays inside the first result
        // and is reached through childList; findTag lists all three, outer before inner.
        val top = nested.findTopTag("p")
        assertEquals(listOf("a<p>b</p>", "c"), texts(top))
        assertEquals(listOf("b"), texts(top[0].childList()))
        assertEquals(listOf("a<p>b</p>", "b", "c"), texts(nested.findTag("p")))
        assertEquals("<div>b</div>", top[0].childList()[0].wrap("div"))
    }

    @Test
    fun findTagByAttributeMatchesOneOfTheSpaceSeparatedValues() {
        val doc = Doc("html", """<div class="x y">1<div class="y">2</div></div><div class="z">3<div class="y z">4</div></div>""")
        // "x y" and "y z" contain y while "z" does not; the inner match comes before its outer
        // one.
        assertEquals(listOf("2", "1<div class=\"y\">2</div>", "4"), texts(doc.findTagByAttribute("div", "class", "y")))
        // A null value matches every div that has the attribute at all, so all four count, and
        // none has an id.
        assertEquals(4, doc.findTagByAttribute("div", "class", null).size)
        assertTrue(doc.findTagByAttribute("div", "id", null).isEmpty())
    }

    @Test
    fun findAttributesOfTagParsesValuesFlagsAndWebAddresses() {
        val doc = Doc("html", """<a href="https://a.example/a b" class="x y">t</a><a x="1" b c='2' d="e=f" g="h">u</a>""")
        val (link, other) = doc.findAttributesOfTag("a", false)
        assertEquals("t", link.doc.toString())
        // The address keeps its space because it reads as a URL, while class values split on
        // spaces.
        assertEquals(listOf("https://a.example/a b"), link.getAttribute("href"))
        assertEquals(listOf("x", "y"), link.getAttribute("class"))
        assertEquals(mapOf("x" to listOf("1"), "b" to listOf("true"), "c" to listOf("2"), "d" to listOf("e=f"), "g" to listOf("h")),
            other.allAttributes)
        // The empty e and the unquoted g are dropped entirely.
        val (flags) = Doc("html", """<a e="" f="1" g=2 h="3" i>v</a>""").findAttributesOfTag("a", false)
        assertEquals(mapOf("f" to listOf("1"), "h" to listOf("3"), "i" to listOf("true")), flags.allAttributes)

        val images = Doc("html", """<img src="https://a.example/i.png"/><br/><img alt="x"/>""").findAttributesOfTag("img", true)
        assertEquals(listOf(listOf("https://a.example/i.png"), listOf("x")), images.map { it.allAttributes.values.single() })
    }

    @Test(timeout = 10000)
    fun clearHtmlAndRefineFromHtmlStripTagsAndDecodeEntities() {
        assertEquals("x y ", Doc.clearHtml("<b>x</b>y"))
        // clearHtml leaves spaces where tags were, and text up to -> goes as if it were a tag;
        // refineFromHtml leaves none and trims.
        assertEquals(" b c ", Doc.clearHtml("a->b c"))
        assertEquals("b c", Doc.refineFromHtml("a->b c"))
        // Entities are decoded after tags are stripped, so an encoded <b> survives as text.
        assertEquals("<b>  ", Doc.clearHtml("<i>&lt;b&gt;</i>"))
        assertEquals("xy", Doc.refineFromHtml("<b>x</b>y"))
        // Only one level is decoded: &amp;lt; becomes &lt;.
        assertEquals("&lt; \" 'a", Doc.refineFromHtml("&amp;lt; &amp;quot; &#39;a&nbsp;"))
    }

    @Test
    fun doc2EmptiesAndReplacesTagContents() {
        val doc = Doc2(Doc("html", "<p>one</p><b>two</b><p>three</p>"))
        assertEquals("<p></p><b>two</b><p></p>", doc.emptyTags(listOf("p")).toString())
        assertEquals("<p>[one]</p><b>[two]</b><p>[three]</p>",
            doc.replaceContentOfTags(listOf("p", "b")) { "[$it]" }.toString())

        val marked = Doc2(Doc("html", """<i c="x">one</i><i c="x">two</i><i c="y">three</i><i c="x">four</i>"""))
        // The count of 2 empties only the first two matching tags.
        assertEquals("""<i c="x"></i><i c="x"></i><i c="y">three</i><i c="x">four</i>""",
            marked.emptyByAttribute("i", "c", "x", 2).toString())
        assertEquals("""<i c="x"></i><i c="x"></i><i c="y">three</i><i c="x"></i>""",
            marked.emptyByAttribute("i", "c", "x").toString())
    }

    @Test
    fun htmlTagsRenderBodyChildrenAttributesAndStyles() {
        val tag = PairedHtmlTag("div", listOf("a", "b"))
        tag.addAttributes(mapOf("id" to "d", "class" to "c"))
        tag.removeAttribute("class")
        tag.addChildren(listOf(SingularHtmlTag("br"), PairedHtmlTag("p", "x")))
        // Attributes render followed by two spaces before >, and the body strings come before the
        // children.
        assertEquals("""<div id="d"  >ab<br  /><p  >x</p></div>""", tag.toString())
        tag.removeChildAt(0)
        assertEquals("p", tag.getChildAt(0).name)

        val style = StyleHtmlTag()
        style.putProperty("p", mapOf("color" to "red", "margin" to "0"))
        assertEquals("<style  >p {color:red;margin:0;} </style>", style.toString())
        assertEquals(mapOf("color" to "red", "margin" to "0"), style.getProperty("p"))
        assertEquals(emptyMap<String, String>(), style.getProperty("a"))
    }
}
