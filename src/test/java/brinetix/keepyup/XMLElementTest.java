/*
 * Feeds small strings to XMLElement.parseXMLContent and checks nesting, content, parent links,
 * attributes, and what happens with mismatched closing tags.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XMLElementTest {

    @Test
    public void contentNestingAndADeclarationAheadOfTheRoot() {
        // The declaration before the root is skipped and content keeps its trailing space. An
        // element holding only children has null content, and the self-closing e has no children.
        XMLElement root = XMLElement.parseXMLContent("<?xml version=\"1.0\"?><board>\n <e><name>Ann Lee </name><score>12</score></e><e/></board>");
        assertEquals("board", root.name);
        assertEquals(2, root.children.length);
        XMLElement first = root.getChild("e");
        assertEquals("Ann Lee ", first.getChild("name").content);
        assertEquals("12", first.getChild("score").content);
        assertNull(first.content);
        assertEquals(root, first.parent);
        assertEquals(0, root.children[1].children.length);
    }

    @Test
    public void attributesKeepTheirValuesAsWritten() {
        XMLElement root = XMLElement.parseXMLContent("<ball x=1 y=\"2\"><kick power=3/></ball>");
        assertEquals("ball", root.name);
        assertEquals("1", root.getAttribute("x"));
        // A quoted value keeps its quotes.
        assertEquals("\"2\"", root.getAttribute("y"));
        assertNull(root.getAttribute("z"));
        assertEquals("3", root.getChild("kick").getAttribute("power"));
    }

    @Test
    public void aClosingTagClosesEveryLevelInsideItAndAnUnmatchedOneIsSkipped() {
        // </b> also closes c. </x>, which was never opened, is skipped, so d becomes a child of a.
        XMLElement root = XMLElement.parseXMLContent("<a><b><c>1</b></x><d>2</d></a>");
        assertEquals(2, root.children.length);
        assertEquals("c", root.getChild("b").children[0].name);
        assertEquals("2", root.getChild("d").content);
    }
}
