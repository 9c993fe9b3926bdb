package iaik.xml.crypto.dsig.spec;

import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ds:XPath parameter of the XPath filtering transform.
 */
public class XPathParameterImpl extends XmldsigDOMStructure {

  protected String xpath_;

  protected Map namespaceMap_;

  /**
   * Reads the expression from the text of the given ds:XPath element.
   */
  public XPathParameterImpl(Node element) throws MarshalException {
    super(element);
    // namespaceMap_ stays null here; prefixes are then resolved through the element itself.
    xpath_ = element.getTextContent();
  }

  public XPathParameterImpl(String xpath, Map namespaceMap) {
    super();
    xpath_ = xpath;
    namespaceMap_ = namespaceMap;
  }

  public String getXpath() {
    return xpath_;
  }

  public void marshal(Node parent, DOMCryptoContext context) throws MarshalException {
    // The namespace declarations written here are what resolve the expression's prefixes once the
    // element is read back.
    appendXPath(appendElement(parent, context, "XPath"), xpath_, namespaceMap_);
  }

  /**
   * Writes an xmlns declaration for each entry of the namespace map, and the expression as text.
   */
  static void appendXPath(Element element, String xpath, Map namespaceMap) {
    // With a null map only the expression text is written.
    if (namespaceMap != null) {
      Iterator entries = namespaceMap.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry) entries.next();
        // Each entry becomes "xmlns:" plus the key on the element, so its prefix is in scope for
        // the expression.
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + entry.getKey(), (String) entry.getValue());
      }
    }
    // The text is appended after the declarations, as the element's last child.
    element.appendChild(element.getOwnerDocument().createTextNode(xpath));
  }
}
