/*
 * Finds elements in markup text by plain string search and builds each match into a Doc that holds
 * the element's inner text and the same-tag elements nested in it. Each search scans for "<tag"
 * and then for "</tag" (or "/>") with indexOf. When another opening marker comes before the
 * current element's close, the search recurses from there and uses the index it returns as the
 * close of the enclosing element. DocFind carries each level's matches and stopping index back to
 * the caller, and AttributesFinder splits the text between a tag name and '>' into name/value
 * pairs. Static helpers turn markup into plain text by cutting tags and decoding a fixed set of
 * entities.
 */
package com.altedor.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An element's inner text, its tag name and the same-tag elements found inside it; to search a
 * whole text, it is wrapped in one Doc whose document is that text.
 */
public class Doc {

    /**
     * Holds only the same-tag elements that the search building this Doc found inside it; elements
     * with other tags are not tracked.
     */
    private final List<Doc> childList = new ArrayList<>();
    /**
     * Inner text from just after the opening tag's '>' up to the closing marker; toString returns
     * it and every find method searches it.
     */
    private String document;
    private String rootTag;

    public Doc(String root, String document) {
        this.document = document;
        this.rootTag = root;
    }

    public Doc(String root, String document, List<Doc> childList) {
        this.document = document;
        this.rootTag = root;
        // A null list leaves the element without children; otherwise the given elements are copied
        // into this element's own list.
        if(childList != null)
            this.childList.addAll(childList);
    }

    /**
     * Puts the inner text between an opening and a closing tag of the given name, e.g. wrap("p")
     * on text "x" gives "<p>x</p>"; the stored root tag is not used.
     */
    public String wrap(String root) {
        return "<" + root + ">" + this.toString() + "</" + root + ">";
    }

    /**
     * Returns only the outermost matches; elements nested inside a match are reached through that
     * match's childList().
     */
    public List<Doc> findTopTag(String tag) {
        return this.find(tag, this.document, 0).childList;
    }

    /**
     * Returns the elements found at one nesting level. For "<a>x<a>y</a></a>" the first open is at
     * 0, and the next open at 4 comes before the first "</a" at 8, so the call recurses from 4.
     * The recursion collects "y", sees the next "</a" at 12 before any further open, and returns
     * 12. The outer element then takes the text from after its '>' up to 12, "x<a>y</a>", with "y"
     * as its child.
     */
    private Doc.DocFind find(String tag, String document, int start) {
        List<Doc> childList = new ArrayList<>();
        String openTag = "<" + tag;
        String closeTag = "</" + tag;
        int docLength = document.length();
        int endOfTagIndex = 0;
        int beginIndex = start;
        int endIndex = start;

        // start never changes, so the length check only stops a scan that begins past the end;
        // otherwise the loop runs until no open marker is found or a return below fires.
        while(start < docLength && (beginIndex = document.indexOf(openTag, endIndex)) >= 0) {
            int beginIndexNested = document.indexOf(openTag, beginIndex + openTag.length());
            endOfTagIndex = document.indexOf(closeTag, beginIndex + openTag.length());
            Doc.DocFind childNested = null;
            // The next open marker counts as nested only if it lies before this element's first
            // close marker; with no close marker (-1) there is no nesting.
            if (beginIndexNested > 0 && beginIndexNested < endOfTagIndex) {
                childNested = this.find(tag, document, beginIndexNested);
                // The nested call returns the index of the close marker it could not match, and
                // that marker belongs to this element.
                endOfTagIndex = childNested.endIndex;
            }

            // Text starts after the first '>' following the open marker, so the tag's attributes
            // are left out.
            int endOpenTagIndex = document.indexOf(">", beginIndex);
            String text = document.substring(endOpenTagIndex + 1, endOfTagIndex);
            childList.add(new Doc(tag, text, childNested != null?childNested.childList:null));
            endOfTagIndex += 1;
            int thisEnd = document.indexOf(closeTag, endOfTagIndex);
            int nextStart = document.indexOf(openTag, endOfTagIndex);
            // If the next close marker comes before the next open marker, that close ends an
            // enclosing element, so its index goes back to the caller. A missing close (-1) also
            // compares as earlier. When no open marker follows, the scan stops as well; otherwise
            // the next open is a sibling and scanning continues.
            if (thisEnd < nextStart || nextStart < 0) {
                return new DocFind(childList, thisEnd);
            }

            // Both indices move just past the start of this element's close marker, so the next
            // indexOf can only find a later sibling.
            endIndex = beginIndex = endOfTagIndex;
        }

        return new DocFind(childList, endOfTagIndex);
    }

    /**
     * With oneTag set, matches self-closing elements ending in "/>" instead of elements that have
     * a close tag; returns the attributes of every match at any depth.
     */
    public List<DocAttributes> findAttributesOfTag(String tag, boolean oneTag) {
        return this.findAllAttributesOfTag(tag, this.document, 0, oneTag).allAttr;
    }

    /**
     * Works like find, but also parses each element's attribute text and fills allChilds and
     * allAttr with every match at any depth.
     */
    public Doc.DocFind findAllAttributesOfTag(String tag, String document, int start, boolean oneTag) {
        List<Doc> allChilds = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        List<DocAttributes> allAttr = new ArrayList<>();
        String openTag = "<" + tag;
        // For self-closing elements the end marker is "/>", so the text of a match is always
        // empty.
        String closeTag = oneTag?"/>":"</" + tag;
        int docLength = document.length();
        int tagOpenLength = openTag.length();
        int endOfTagIndex = 0;
        int beginIndex = start;
        int endIndex = start;

        while(start < docLength && (beginIndex = document.indexOf(openTag, endIndex)) >= 0) {
            int beginIndexNested = document.indexOf(openTag, beginIndex + openTag.length());
            endOfTagIndex = document.indexOf(closeTag, beginIndex + openTag.length());
            Doc.DocFind childNested = null;
            if (beginIndexNested > 0 && beginIndexNested < endOfTagIndex) {
                childNested = this.findAllAttributesOfTag(tag, document, beginIndexNested, oneTag);
                endOfTagIndex = childNested.endIndex;
                // Matches from the nested call are appended before this element is added, so inner
                // elements come before the outer ones in allChilds and allAttr.
                if (childNested != null && childNested.allChilds != null) {
                    allChilds.addAll(childNested.allChilds);
                    allAttr.addAll(childNested.allAttr);
                }
            }

            int attrBeginIndex = beginIndex + tagOpenLength;
            // Attribute text runs from the end of "<tag" to the first '>' (or "/>"), e.g. for
            // "<img src="a"/>" with tag "img" and oneTag it is " src="a"".
            int attrEndIndex = document.indexOf(oneTag?"/>":">", beginIndex);
            // A missing end (-1) skips the element. 0 cannot occur, because the search starts at
            // the '<' of the open marker.
            if (attrEndIndex > 0) {
                Map<String, List<String>> attr = this.getAttributesFrom(document.substring(attrBeginIndex, attrEndIndex));
                // A self-closing tag has no text, so its start is compared instead
                int textBeginIndex = oneTag?beginIndex:attrEndIndex + 1;
                // An element whose close marker was not found (endOfTagIndex -1) fails this test
                // and gets no entry.
                if (textBeginIndex < endOfTagIndex) {
                    String text = oneTag?"":document.substring(textBeginIndex, endOfTagIndex);
                    Doc doc = new Doc(tag, text, childNested != null?childNested.childList:null);
                    childList.add(doc);
                    allChilds.add(doc);
                    DocAttributes docAttr = new DocAttributes(doc, attr);
                    allAttr.add(docAttr);
                }
            }

            endOfTagIndex += 1;
            int thisEnd = document.indexOf(closeTag, endOfTagIndex);
            int nextStart = document.indexOf(openTag, endOfTagIndex);
            // Self-closing elements do not nest, so another element's "/>" ends no enclosing one.
            if (!oneTag && thisEnd < nextStart || nextStart < 0) {
                return new DocFind(childList, thisEnd, allChilds, allAttr);
            }

            endIndex = beginIndex = endOfTagIndex;
        }

        return new DocFind(childList, endOfTagIndex, allChilds, allAttr);
    }

    /**
     * Returns every element with this tag at any depth, in document order, with each element
     * listed before those nested in it.
     */
    public List<Doc> findTag(String tag) {
        return this.findAll(tag, this.document, 0).allChilds;
    }

    /**
     * Works like find, and also builds allChilds as a flat list of all matches at any depth.
     */
    private Doc.DocFind findAll(String tag, String document, int start) {
        List<Doc> allChilds = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        String openTag = "<" + tag;
        String closeTag = "</" + tag;
        int docLength = document.length();
        int endOfTagIndex = 0;
        int beginIndex = start;
        int endIndex = start;

        while (start < docLength && (beginIndex = document.indexOf(openTag, endIndex)) >= 0) {
            int beginIndexNested = document.indexOf(openTag, beginIndex + openTag.length());
            endOfTagIndex = document.indexOf(closeTag, beginIndex + openTag.length());
            Doc.DocFind childNested = null;
            if (beginIndexNested > 0 && beginIndexNested < endOfTagIndex) {
                childNested = this.findAll(tag, document, beginIndexNested);
                endOfTagIndex = childNested.endIndex;
            }

            int endOpenTagIndex = document.indexOf(">", beginIndex);
            String text = document.substring(endOpenTagIndex + 1, endOfTagIndex);
            Doc child = new Doc(tag, text, childNested != null ? childNested.childList : null);
            childList.add(child);
            allChilds.add(child);
            // The element is added before its nested matches, which keeps the flat list in
            // document order.
            if (childNested != null && childNested.allChilds != null) {
                allChilds.addAll(childNested.allChilds);
            }

            endOfTagIndex += 1;
            int thisEnd = document.indexOf(closeTag, endOfTagIndex);
            int nextStart = document.indexOf(openTag, endOfTagIndex);
            if (thisEnd < nextStart || nextStart < 0) {
                return new DocFind(childList, thisEnd, allChilds);
            }

            endIndex = beginIndex = endOfTagIndex;
        }

        return new DocFind(childList, endOfTagIndex, allChilds);
    }

    /**
     * Returns elements at any depth whose opening tag has attribute attrName. If attrValue is not
     * null, one of the space-separated values must also equal it after trimming, e.g. class="card
     * big" matches "big". Matches nested inside a match come before it in the list.
     */
    public List<Doc> findTagByAttribute(String tag, String attrName, String attrValue) {
        return this.findAllByAttribute(tag, this.document, 0, attrName, attrValue).allChilds;
    }

    /**
     * Every element is still scanned for nesting, but only matching ones are kept, so a match's
     * childList holds only the matches nested in it.
     */
    private Doc.DocFind findAllByAttribute(String tag, String document, int start, String attrName, String attrValue) {
        List<Doc> allChilds = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        String openTag = "<" + tag;
        String closeTag = "</" + tag;
        int docLength = document.length();
        int tagOpenLength = openTag.length();
        int endOfTagIndex = 0;
        int beginIndex = start;
        int endIndex = start;

        while (start < docLength && (beginIndex = document.indexOf(openTag, endIndex)) >= 0) {
            int beginIndexNested = document.indexOf(openTag, beginIndex + openTag.length());
            endOfTagIndex = document.indexOf(closeTag, beginIndex + openTag.length());
            Doc.DocFind childNested = null;
            if (beginIndexNested > 0 && beginIndexNested < endOfTagIndex) {
                childNested = this.findAllByAttribute(tag, document, beginIndexNested, attrName, attrValue);
                endOfTagIndex = childNested.endIndex;
                if (childNested != null && childNested.allChilds != null) {
                    allChilds.addAll(childNested.allChilds);
                }
            }

            int attrBeginIndex = beginIndex + tagOpenLength;
            int endOpenTagIndex = document.indexOf(">", beginIndex);
            if (endOpenTagIndex > 0) {
                Map<String, List<String>> attr = this.getAttributesFrom(document.substring(attrBeginIndex, endOpenTagIndex));
                List<String> values = attr.get(attrName);
                // A missing attribute gives null from the map, and the element is skipped.
                if (values != null && (attrValue == null || this.isHaveValue(attrValue, values))) {
                    String text = document.substring(endOpenTagIndex + 1, endOfTagIndex);
                    Doc doc = new Doc(tag, text, childNested != null ? childNested.childList : null);
                    childList.add(doc);
                    allChilds.add(doc);
                }
            }

            endOfTagIndex += 1;
            int thisEnd = document.indexOf(closeTag, endOfTagIndex);
            int nextStart = document.indexOf(openTag, endOfTagIndex);
            if (thisEnd < nextStart || nextStart < 0) {
                return new DocFind(childList, thisEnd, allChilds);
            }

            endIndex = beginIndex = endOfTagIndex;
        }

        return new DocFind(childList, endOfTagIndex, allChilds);
    }

    /**
     * Walks the list until a trimmed entry equals value; an empty list gives false.
     */
    private boolean isHaveValue(String value, List<String> values) {
        Iterator<String> iterator = values.iterator();

        String valueFromList;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            valueFromList = iterator.next();
        } while (!valueFromList.trim().equals(value));

        return true;
    }

    /**
     * Turns the name/value map from AttributesFinder into lists by splitting each value on single
     * spaces, e.g. "a b" becomes ["a", "b"]; a value that UrlHosts.isUrl accepts stays one entry.
     * The lists come from Arrays.asList, so they are fixed-size.
     */
    private Map<String, List<String>> getAttributesFrom(String attrText) {
        Map<String, List<String>> result = new ConcurrentHashMap<>();
        Map<String, String> attr = this.getAttributes3(attrText);
        Iterator<Map.Entry<String, String>> iterator = attr.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> attribute = iterator.next();
            String attrVal = attribute.getValue();
            List<String> list;
            if (UrlHosts.isUrl(attrVal)) {
                list = Arrays.asList(attrVal);
            } else {
                // Consecutive spaces give empty entries, since split(" ") keeps empty strings
                // inside the result.
                list = Arrays.asList(attrVal.split(" "));
            }

            result.put(attribute.getKey(), list);
        }

        return result;
    }

    private Map<String, String> getAttributes3(String attrText) {
        return new Doc.AttributesFinder(attrText).getAttributes();
    }

    private Map<String, String> getAttributes(String attrText) {
        String[] attrList = attrText.split("=");
        Map<String, String> result = new ConcurrentHashMap<>();
        String currentAttr = "";
        String quote = "";
        String currentValue = "";
        boolean isTextValue = false;

        for (String attr : attrList) {
            String attrVal = attr.trim();
            if (!attrVal.isEmpty()) {
                String nextAttr;
                if(currentAttr.isEmpty()) {
                    String[] parts = attrVal.split(" ");
                    List<String> names = new ArrayList<>();

                    for (String part : parts) {
                        if (!part.trim().isEmpty()) {
                            names.add(part);
                        }
                    }

                    if (parts.length > 1) {
                        int flagCount = names.size() - 1;

                        for (int index = 0; index < flagCount; ++index) {
                            result.put(names.get(index), "true");
                        }
                    }

                    if (names.get(0).trim().isEmpty()) {
                        currentAttr = "";
                        continue;
                    }

                    currentAttr = names.get(names.size() - 1);
                    continue;
                }

                if(isTextValue) {
                    int quoteIndex = attrVal.lastIndexOf(quote);
                    int spaceIndex = attrVal.indexOf(" ", quoteIndex);
                    if (!attrVal.endsWith(quote) && spaceIndex <= quoteIndex) {
                        currentValue = currentValue + attrVal;
                        continue;
                    }

                    if (quoteIndex <= 1) {
                        if (quoteIndex == 1) {
                            currentValue = "";
                        } else if (quoteIndex == 0) {
                            currentValue = currentValue.substring(1);
                        }
                    } else {
                        currentValue = currentValue.substring(1, quoteIndex);
                    }

                    result.put(currentAttr, currentValue);
                    if (spaceIndex < 0) {
                        String[] parts = attrVal.substring(spaceIndex).trim().split(" ");
                        List<String> names = new ArrayList<>();

                        for (String part : parts) {
                            if (!part.trim().isEmpty()) {
                                names.add(part);
                            }
                        }

                        if (parts.length > 1) {
                            int flagCount = names.size() - 1;

                            for (int index = 0; index < flagCount; ++index) {
                                result.put(names.get(index), "true");
                            }
                        }

                        if (names.get(0).trim().isEmpty()) {
                            nextAttr = "";
                        } else {
                            nextAttr = names.get(names.size() - 1);
                        }
                    } else {
                        nextAttr = "";
                    }

                    currentAttr = nextAttr;
                    quote = "";
                    currentValue = "";
                    isTextValue = false;
                    continue;
                }

                if (!attrVal.startsWith("\"") && !attrVal.startsWith("\'")) {
                    result.put(currentAttr, attrVal);
                    currentAttr = "";
                    continue;
                }

                quote = "" + attrVal.charAt(0);
                currentValue = currentValue + attrVal;
                int quoteIndex = attrVal.lastIndexOf(quote, 1);
                int spaceIndex = attrVal.indexOf(" ", quoteIndex);
                if (attrVal.endsWith(quote) || spaceIndex > quoteIndex) {
                    if (quoteIndex <= 1) {
                        if (quoteIndex == 1) {
                            currentValue = "";
                        } else {
                            currentValue = currentValue.substring(1);
                        }
                    } else {
                        currentValue = currentValue.substring(1, quoteIndex);
                    }

                    result.put(currentAttr, currentValue);
                    if (spaceIndex > 0) {
                        String[] parts = attrVal.substring(spaceIndex).trim().split(" ");
                        List<String> names = new ArrayList<>();

                        for (String part : parts) {
                            if (!part.trim().isEmpty()) {
                                names.add(part);
                            }
                        }

                        if (parts.length > 1) {
                            int flagCount = names.size() - 1;

                            for (int index = 0; index < flagCount; ++index) {
                                result.put(names.get(index), "true");
                            }
                        }

                        if (names.get(0).trim().isEmpty()) {
                            nextAttr = "";
                        } else {
                            nextAttr = names.get(names.size() - 1);
                        }
                    } else {
                        nextAttr = "";
                    }

                    currentAttr = nextAttr;
                    quote = "";
                    currentValue = "";
                    isTextValue = false;
                } else {
                    isTextValue = true;
                }
            }
        }

        if (!currentAttr.isEmpty()) {
            result.put(currentAttr, "true");
        }

        return result;
    }

    private List<String> getAttributes2(String attrText) {
        String text = attrText.trim();
        List<String> result = new ArrayList<>();
        int textLength = text.length();
        int lastIndex = textLength;

        int indexOfTextIndex;
        do {
            int lastIndexOfTextIndex = text.lastIndexOf("=", lastIndex);
            if (lastIndexOfTextIndex <= -1) {
                break;
            }

            indexOfTextIndex = text.lastIndexOf(" ", lastIndexOfTextIndex);
            if (indexOfTextIndex > -1) {
                result.add(text.substring(indexOfTextIndex, lastIndex).trim());
            } else {
                result.add(text.substring(0, lastIndex).trim());
            }

            lastIndex = indexOfTextIndex;
        } while (indexOfTextIndex >= 0);

        return result;
    }

    /**
     * Returns a copy, so changing the returned list does not change this element.
     */
    public List<Doc> childList() {
        return new ArrayList<>(this.childList);
    }

    /**
     * Returns the inner text only, without the element's own tags.
     */
    public String toString() {
        return this.document;
    }

    public String root() {
        return this.rootTag;
    }

    /**
     * Tags are stripped before entities are decoded, so "&lt;b&gt;" survives as the text "<b>".
     */
    public static String clearHtml(String html) {
        String text = clearTags(html);
        text = clearEntities(text);
        return text;
    }

    /**
     * Unlike clearHtml, the markup is cut without adding spaces (see clearTagsWithTheirContents),
     * and then entities are decoded.
     */
    public static String refineFromHtml(String html) {
        String text = clearTagsWithTheirContents(html);
        return clearEntities(text);
    }

    /**
     * Removes the first '<'...'>' pair again and again, putting one space in its place and
     * trimming the text on both sides, e.g. "a<b>c" gives "a c "; each removal leaves a trailing
     * space.
     */
    private static String clearTags(String html) {
        while (true) {
            int openTagIndex = html.indexOf("<");
            int closeTagIndex = html.indexOf(">");
            // A pair forms only when the first '>' comes after the first '<'; a '>' that comes
            // earlier is handled as unmatched below.
            if (openTagIndex >= 0 && closeTagIndex >= 0 && closeTagIndex > openTagIndex) {
                html = html.substring(0, openTagIndex).trim() + " " + html.substring(closeTagIndex + 1).trim() + " ";
                continue;
            }

            // Unmatched '<' or '>': cut the fragment up to the nearest space
            String beforeTag;
            int spaceIndex;
            if (openTagIndex >= 0) {
                spaceIndex = html.indexOf(" ", openTagIndex);
                beforeTag = html.substring(0, openTagIndex);
                if (spaceIndex > 0) {
                    html = beforeTag.trim() + "  " + html.substring(spaceIndex).trim() + " ";
                } else {
                    html = beforeTag.trim();
                }
            }

            if (closeTagIndex >= 0) {
                // For a stray '>', the text from the last space before it through the '>' is
                // dropped.
                spaceIndex = html.lastIndexOf(" ", closeTagIndex);
                // With no space before the '>', the fragment runs from the start
                beforeTag = spaceIndex > 0 ? html.substring(0, spaceIndex) : "";
                if (closeTagIndex + 1 < html.length()) {
                    html = beforeTag.trim() + " " + html.substring(closeTagIndex + 1).trim() + " ";
                } else {
                    html = beforeTag.trim();
                }
            }

            // The method returns only when a pass finds neither character; otherwise the cuts
            // above run and the scan repeats.
            if (openTagIndex < 0 && closeTagIndex < 0) {
                return html;
            }
        }
    }

    /**
     * Removes '<'...'>' pairs like clearTags, but joins the text on both sides directly, without
     * trimming or adding spaces, e.g. "a<b>c</b>" becomes "ac".
     */
    private static String clearTagsWithTheirContents(String html) {
        while (true) {
            int openTagIndex = html.indexOf("<");
            int closingTagIndex;
            if (openTagIndex >= 0) {
                closingTagIndex = html.indexOf("</", openTagIndex + 1);
            } else {
                closingTagIndex = -1;
            }

            int closeTagIndex = html.indexOf(">");
            if (closingTagIndex >= 0 && closingTagIndex < closeTagIndex) {
                closeTagIndex = html.indexOf(">", closingTagIndex);
            }

            if (openTagIndex >= 0 && closeTagIndex >= 0 && closeTagIndex > openTagIndex) {
                html = html.substring(0, openTagIndex) + html.substring(closeTagIndex + 1);
                continue;
            }

            // Unmatched '<' or '>': cut the fragment up to the nearest space
            String beforeTag;
            int spaceIndex;
            if (openTagIndex >= 0) {
                spaceIndex = html.indexOf(" ", openTagIndex);
                beforeTag = html.substring(0, openTagIndex);
                if (spaceIndex > 0) {
                    // Unlike clearTags, the space that ends the cut fragment is kept.
                    html = beforeTag + html.substring(spaceIndex);
                } else {
                    html = beforeTag;
                }
            }

            if (closeTagIndex >= 0) {
                spaceIndex = html.lastIndexOf(" ", closeTagIndex);
                // With no space before the '>', the fragment runs from the start
                beforeTag = spaceIndex > 0 ? html.substring(0, spaceIndex) : "";
                if (closeTagIndex + 1 < html.length()) {
                    html = beforeTag + html.substring(closeTagIndex + 1);
                } else {
                    html = beforeTag;
                }
            }

            if (openTagIndex < 0 && closeTagIndex < 0) {
                return html;
            }
        }
    }

    /**
     * Order matters here. &amp; is decoded after &lt; and &gt; but before &quot; and &apos;, so
     * "&amp;lt;" ends as "&lt;" while "&amp;quot;" ends as a double quote. Non-breaking spaces are
     * removed, not turned into spaces.
     */
    private static String clearEntities(String text) {
        text = text.replace("&nbsp;", "");
        text = text.replace("&#160;", "");
        text = text.replace("&lt;", "<");
        text = text.replace("&#60;", "<");
        text = text.replace("&gt;", ">");
        text = text.replace("&#62;", ">");
        text = text.replace("&amp;", "&");
        text = text.replace("&#38;", "&");
        text = text.replace("&quot;", "\"");
        text = text.replace("&#34;", "\"");
        text = text.replace("&apos;", "\'");
        text = text.replace("&#39;", "\'");
        return text;
    }

    /**
     * Key and value being built while AttributesFinder scans; both start empty, and empty means
     * not found yet.
     */
    class AttrPair {
        String key = "";
        String value = "";
    }

    /**
     * Parses the text between a tag name and '>' into a map from attribute names to raw values,
     * with bare names mapped to "true". The map belongs to the instance, so a second getAttributes
     * call adds to the same map.
     */
    class AttributesFinder {
        private Map<String, String> attrMap = new ConcurrentHashMap<>();
        private String attrText;

        AttributesFinder(String attrText) {
            this.attrText = attrText;
        }

        /**
         * Splits a key part on spaces, stores every non-empty word except the last as a flag with
         * value "true", and returns the last word as the next key, e.g. " disabled id" stores
         * disabled and returns "id".
         */
        private String addAttributesFromKeyPart(String value) {
            String[] atts = value.split(" ");

            String attr = "";
            for (int i = 0; i < atts.length - 1; ++i) {
                attr = atts[i];
                if (!attr.isEmpty()) {
                    this.attrMap.put(attr, "true");
                }
            }

            value = atts[atts.length - 1];
            if (value.isEmpty()) {
                this.attrMap.remove(attr);
                return attr;
            } else {
                return value;
            }
        }

        private Doc.AttrPair addAttribuesFromResult(String value) {
            Doc.AttrPair result = new Doc.AttrPair();
            return result;
        }

        /**
         * Splits on '=', so each piece holds the end of one value and the start of the next key.
         * For ` href="a?x=1" title="t"` the pieces are " href", ""a?x", "1" title" and ""t"". The
         * first gives the key href. The second opens a quoted value with no closing quote, so
         * isValue is set. The third puts back the '=' to give "a?x=1", finds the closing quote and
         * takes "title" as the next key. The fourth is fully quoted and gives title=t.
         */
        Map<String, String> getAttributes() {
            String[] splitAttr = this.attrText.split("=");
            Doc.AttrPair result = new Doc.AttrPair();
            String quote = "";
            String value = "";
            boolean isValue = false;

            for (String str : splitAttr) {
                String attr = str.trim();
                // With no key set, the piece starts with a key part; otherwise it starts with the
                // current key's value.
                if (!result.key.isEmpty()) {
                    if (isValue) {
                        // The value itself held '=', which the split removed
                        if (attr.endsWith(quote)) {
                            result.value = result.value + "=" + attr.substring(0, attr.length() - 1);
                            quote = "";
                            isValue = false;
                        } else {
                            // When this piece has no quote, the value continues into the next
                            // piece too.
                            int vit = attr.lastIndexOf(quote);
                            if (vit < 0) {
                                result.value = result.value + "=" + attr;
                            } else {
                                // The key part starts after the closing quote, also when that
                                // quote opens the piece.
                                int keyStart = vit + 1;
                                String valueEnd = attr.substring(0, vit);
                                result.value = result.value + "=" + valueEnd;
                                if (keyStart < attr.length()) {
                                    value = this.addAttributesFromKeyPart(attr.substring(keyStart));
                                }

                                quote = "";
                                isValue = false;
                            }
                        }
                    } else if ((attr.startsWith("\"") && attr.endsWith("\"") ||
                            attr.startsWith("\'") && attr.endsWith("\'"))) {

                        // A piece quoted at both ends is taken as the whole value with no key
                        // after it; a piece that is only quotes gives an empty value.
                        result.value = attr.length() > 2 ? attr.substring(1, attr.length() - 1) : "";
                    } else if (attr.startsWith("\"") ||
                            attr.startsWith("\'")) {

                        // Remembers which quote opened the value, so only the same kind can close
                        // it.
                        quote = "" + attr.charAt(0);
                        attr = attr.substring(1);
                        // The last matching quote closes the value, and anything after it is the
                        // key part for the next attribute.
                        int vit = attr.lastIndexOf(quote);

                        if (vit < 0) {
                            result.value = attr;
                            isValue = true;

                        } else {
                            result.value = attr.substring(0, vit);
                            value = this.addAttributesFromKeyPart(attr.substring(vit + 1));
                        }
                    } else {
                        // An unquoted value: after its first space come flags and the next key.
                        int spaceIndex = attr.indexOf(" ");
                        value = spaceIndex < 0 ? "" : this.addAttributesFromKeyPart(attr.substring(spaceIndex + 1));
                    }

                    // An empty or unquoted value is not stored, but the next key still takes over.
                    if (!isValue && result.value.isEmpty()) {
                        result = new Doc.AttrPair();
                        result.key = value;
                        value = "";
                    }
                } else {
                    // While no key is set, empty pieces such as the one from a leading '=' are
                    // skipped.
                    if (attr.isEmpty()) continue;
                    result.key = this.addAttributesFromKeyPart(attr);
                }

                // A pair is stored only when its value is complete and both key and value are
                // non-empty; the key read after the value then starts the next pair.
                if (!(isValue || result.key.isEmpty() || result.value.isEmpty())) {
                    this.attrMap.put(result.key, result.value);
                    result = new Doc.AttrPair();
                    result.key = value;
                    value = "";
                }
            }

            // A key left after the last piece is a flag without a value.
            if (!isValue && !result.key.isEmpty()) {
                this.attrMap.put(result.key, "true");
            }
            return this.attrMap;
        }
    }

    /**
     * Result of one scan level. childList holds the elements found at that level, endIndex the
     * index where the scan stopped, which a caller of a nested scan takes as its own close marker,
     * and allChilds and allAttr the flat lists of matches. A list that a constructor does not take
     * stays null, so find results have no allChilds and only attribute searches set allAttr.
     */
    public static class DocFind {
        private List<Doc> childList;
        private int endIndex;
        private List<Doc> allChilds;
        private List<DocAttributes> allAttr;

        public int getEndIndex() {
            return this.endIndex;
        }

        public List<Doc> getAllChilds() {
            return this.allChilds;
        }

        public List<DocAttributes> getAllAttr() {
            return this.allAttr;
        }

        public List<Doc> getChildList() {
            return this.childList;
        }

        private DocFind(List<Doc> childList, int endIndex, List<Doc> allChilds, List<DocAttributes> allAttr) {
            this.childList = childList;
            this.endIndex = endIndex;
            this.allChilds = allChilds;
            this.allAttr = allAttr;
        }

        private DocFind(List<Doc> childList, int endIndex, List<Doc> allChilds) {
            this.childList = childList;
            this.endIndex = endIndex;
            this.allChilds = allChilds;
        }

        private DocFind(List<Doc> childList, int endIndex) {
            this.childList = childList;
            this.endIndex = endIndex;
        }
    }
}
