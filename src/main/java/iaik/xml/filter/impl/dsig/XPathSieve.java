package iaik.xml.filter.impl.dsig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * The node set filter of the XPath filtering transform: yields, in input order, each input node for
 * which the expression, evaluated as boolean with that node as context node, is true.
 */
public class XPathSieve implements Iterator {

  private final Iterator selected_;

  /**
   * @param xpathNode
   *          the XPath element the expression was read from or written to, or null; prefixes
   *          not in namespaceMap are resolved through it
   */
  public XPathSieve(Iterator nodes, String xpath, Node xpathNode, Map namespaceMap, DOMCryptoContext context) throws XPathException {
    // All evaluation happens in the constructor, so expression errors surface here rather than
    // during iteration.
    List selected = new ArrayList();
    try {
      // Compiled once and evaluated against each node in turn.
      XPathExpression expression = compile(xpath, namespaceMap, xpathNode);
      while (nodes.hasNext()) {
        Node node = (Node) nodes.next();
        // The result is converted by XPath's boolean rules: a non-empty node set, a non-zero
        // number or a non-empty string counts as true.
        if (((Boolean) expression.evaluate(node, XPathConstants.BOOLEAN)).booleanValue())
          selected.add(node);
      }
    } catch (XPathExpressionException xpee) {
      throw new XPathException(xpee);
    }
    selected_ = selected.iterator();
  }

  /**
   * Compiles the expression; prefixes resolve through namespaceMap, then through xpathNode when it
   * is not null.
   */
  static XPathExpression compile(String xpath, final Map namespaceMap, final Node xpathNode) throws XPathExpressionException {
    // A new factory and compiler for each call, so no state is shared between expressions.
    XPath compiler = XPathFactory.newInstance().newXPath();
    compiler.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        // Entries of namespaceMap take precedence over declarations in scope at xpathNode.
        String uri = namespaceMap != null ? (String) namespaceMap.get(prefix) : null;
        if (uri == null && xpathNode != null)
          uri = xpathNode.lookupNamespaceURI(prefix.length() > 0 ? prefix : null);
        // An unbound prefix yields NULL_NS_URI rather than null, so names with it match only nodes
        // without a namespace.
        return uri != null ? uri : XMLConstants.NULL_NS_URI;
      }

      public String getPrefix(String namespaceURI) {
        // Compiling needs only prefix to URI lookups, so the reverse direction returns no
        // prefixes.
        return null;
      }

      public Iterator getPrefixes(String namespaceURI) {
        return Collections.emptyIterator();
      }
    });
    return compiler.compile(xpath);
  }

  public boolean hasNext() {
    return selected_.hasNext();
  }

  public Object next() {
    return selected_.next();
  }
}
