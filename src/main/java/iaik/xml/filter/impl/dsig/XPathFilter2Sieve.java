package iaik.xml.filter.impl.dsig;

import iaik.xml.crypto.utils.DOMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The node set filter of the XPath Filter 2.0 transform: yields, in input order, the input nodes
 * that remain in the filter set.
 */
public class XPathFilter2Sieve implements Iterator {

  private final Iterator selected_;

  /**
   * The filter set starts as the whole document; in list order, the subtrees each expression
   * selects, evaluated with the document node as context node, are intersected with it,
   * subtracted from it or united with it.
   * 
   * @param xpathTypes
   *          the expressions with their filters
   * @param xpathNodes
   *          the XPath elements, index-aligned with xpathTypes, or nulls
   */
  public XPathFilter2Sieve(Iterator nodes, List xpathTypes, List xpathNodes, DOMCryptoContext context) throws XPathException {
    // The input iterator is drained here, so it is consumed once, at construction.
    List input = new ArrayList();
    while (nodes.hasNext())
      input.add(nodes.next());
    // Only input nodes are yielded, so the input stands for the whole document.
    Set filter = new HashSet(input);
    if (!input.isEmpty()) {
      Node first = (Node) input.get(0);
      // All input nodes are taken to belong to the document of the first one.
      Node document = first.getNodeType() == Node.DOCUMENT_NODE ? first : first.getOwnerDocument();
      try {
        for (int i = 0; i < xpathTypes.size(); i++) {
          XPathType type = (XPathType) xpathTypes.get(i);
          // xpathNodes must be at least as long as xpathTypes; each expression is evaluated once,
          // with the document node as context.
          NodeList selected = (NodeList) XPathSieve.compile(type.getExpression(), type.getNamespaceMap(), (Node) xpathNodes.get(i)).evaluate(document, XPathConstants.NODESET);
          Set subtrees = new HashSet();
          for (int k = 0; k < selected.getLength(); k++)
            DOMUtils.addSubtree(selected.item(k), subtrees);
          // Each filter works on the set left by the one before, so the list order changes the
          // result; anything other than intersect or subtract is a union.
          if (type.getFilter() == XPathType.Filter.INTERSECT)
            filter.retainAll(subtrees);
          else if (type.getFilter() == XPathType.Filter.SUBTRACT)
            filter.removeAll(subtrees);
          else
            filter.addAll(subtrees);
        }
      } catch (XPathExpressionException xpee) {
        throw new XPathException(xpee);
      }
    }
    // Keeps input order and any duplicates. With empty input no expression is compiled at all, so
    // an invalid one raises nothing.
    input.retainAll(filter);
    selected_ = input.iterator();
  }

  public boolean hasNext() {
    return selected_.hasNext();
  }

  public Object next() {
    return selected_.next();
  }
}
