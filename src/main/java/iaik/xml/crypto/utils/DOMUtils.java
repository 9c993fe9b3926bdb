package iaik.xml.crypto.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM helper methods.
 */
public class DOMUtils {

  /**
   * Returns the namespace declarations in scope at the given element, as a map from prefix ("" for
   * the default namespace) to URI; the nearest declaration of a prefix wins.
   */
  public static Map getInScopeNSDecls(Element element) {
    Map decls = new HashMap();
    // Walks from the element up to the first non-element ancestor, normally the document node.
    for (Node node = element; node != null && node.getNodeType() == Node.ELEMENT_NODE; node = node.getParentNode()) {
      NamedNodeMap attributes = node.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Attr attr = (Attr) attributes.item(i);
        String name = attr.getName();
        // "xmlns" maps to the prefix "" and "xmlns:ds" to "ds"; other attributes are skipped.
        String prefix = name.equals("xmlns") ? "" : name.startsWith("xmlns:") ? name.substring(6) : null;
        // Ancestors are visited nearest first, so a prefix already present keeps the nearest
        // declaration: with xmlns:a on both the element and its parent, the element's value is
        // kept.
        if (prefix != null && !decls.containsKey(prefix))
          decls.put(prefix, attr.getValue());
      }
    }
    return decls;
  }

  /**
   * Adds the node, its attributes, then each of its children with theirs, in document order.
   */
  public static void addSubtree(Node node, Collection nodes) {
    nodes.add(node);
    NamedNodeMap attributes = node.getAttributes();
    // getAttributes is null for nodes that are not elements; namespace declarations are added as
    // attributes as well.
    for (int i = 0; attributes != null && i < attributes.getLength(); i++)
      nodes.add(attributes.item(i));
    // Recursion depth equals the depth of the subtree.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      addSubtree(child, nodes);
  }
}
