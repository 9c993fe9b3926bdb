/*
 * Checks that WrapInputStream lets a fragment with two root elements and an undeclared prefix
 * parse as one document, taking p from an ancestor of the context node.
 */
package iaik.xml.crypto;

import static org.junit.Assert.assertEquals;

import iaik.xml.filter.impl.enc.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WrapInputStreamTest {

  @Test
  public void fragmentParsesWithPrefixOfContextAncestor() throws Exception {
    // p is declared on a, not on b, so the fragment can only get it from b's ancestors.
    Document context = TransformTest.parse("<a xmlns:p=\"urn:p\"><b/></a>");
    Node b = context.getDocumentElement().getFirstChild();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document wrapped = factory.newDocumentBuilder().parse(new WrapInputStream(new ByteArrayInputStream("<p:x/><p:y/>".getBytes(StandardCharsets.UTF_8)), b));
    // The document element is the wrapper added around the fragment, so its children are the
    // fragment's two elements.
    assertEquals(2, wrapped.getDocumentElement().getChildNodes().getLength());
    assertEquals("urn:p", wrapped.getDocumentElement().getLastChild().getNamespaceURI());
  }
}
