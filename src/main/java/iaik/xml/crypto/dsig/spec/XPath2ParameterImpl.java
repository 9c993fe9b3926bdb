/*
 * Holds one XPath Filter 2.0 parameter, either read from an XPath element or built from an
 * XPathType. marshal writes an XPath element with a Filter attribute, then the namespace
 * declarations and the expression text. Only the XPathType constructor sets namespaceMap_, so a
 * parameter read from an element writes no extra declarations.
 */
package iaik.xml.crypto.dsig.spec;

import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.spec.XPathType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XPath parameter of the XPath Filter 2.0 transform: an expression and its filter.
 */
public class XPath2ParameterImpl extends XmldsigDOMStructure {

  protected String xpath_;

  protected String filter_;

  protected Map namespaceMap_;

  /**
   * Reads the expression from the element's text, and the filter from its Filter attribute.
   */
  public XPath2ParameterImpl(Node element) throws MarshalException {
    super(element);
    xpath_ = element.getTextContent();
    // If the element has no Filter attribute, DOM returns an empty string here.
    filter_ = ((Element) element).getAttribute("Filter");
  }

  public XPath2ParameterImpl(XPathType xpathType) {
    super();
    xpath_ = xpathType.getExpression();
    filter_ = xpathType.getFilter().toString();
    namespaceMap_ = xpathType.getNamespaceMap();
  }

  public String getNamespace() {
    return "http://www.w3.org/2002/06/xmldsig-filter2";
  }

  public String getXpath() {
    return xpath_;
  }

  public String getFilter() {
    return filter_;
  }

  public void marshal(Node parent, DOMCryptoContext context) throws MarshalException {
    Element element = appendElement(parent, context, "XPath");
    // The Filter attribute is written without a namespace, the same way the element constructor
    // reads it.
    element.setAttributeNS(null, "Filter", filter_);
    XPathParameterImpl.appendXPath(element, xpath_, namespaceMap_);
  }
}
