package iaik.xml.crypto.dom;

import iaik.xml.crypto.XSecProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The DOM implementation of the {@link javax.xml.crypto.XMLStructure} interface, and the registry
 * that maps elements, by namespace and local name, to the classes that implement them.
 */
public abstract class DOMStructure implements XMLStructure {

  // element key (namespace and local name) to implementation class name
  private static final Map implClasses_ = new HashMap();

  // the element this structure was read from or written to
  protected Node element_;

  protected DOMStructure() {
  }

  /**
   * Initialize this DOM structure with the given element.
   * 
   * @throws MarshalException
   *           if the element cannot be unmarshalled.
   */
  protected DOMStructure(Node element) throws MarshalException {
    element_ = element;
  }

  protected static void putImplClass(String namespace, String localName, String className) {
    implClasses_.put(namespace + " " + localName, className);
  }

  /**
   * Creates the structure registered for the element's namespace and local name, through its
   * <code>(Node)</code> constructor.
   * 
   * @throws MarshalException
   *           if no class is registered, it is not in this build, or its constructor fails.
   */
  public static DOMStructure unmarshal(Node element) throws MarshalException {
    String name = "{" + element.getNamespaceURI() + "}" + element.getLocalName();
    String className = (String) implClasses_.get(element.getNamespaceURI() + " " + element.getLocalName());
    if (className == null)
      throw new MarshalException("No implementation registered for element " + name + ".");
    try {
      // The registered class must have a public constructor taking a Node; getConstructor finds no
      // other.
      return (DOMStructure) XSecProvider.classForName(className).getConstructor(Node.class).newInstance(element);
    } catch (ClassNotFoundException cnfe) {
      throw new MarshalException("Implementation " + className + " of element " + name + " is not in this build.", cnfe);
    } catch (InvocationTargetException ite) {
      // A MarshalException thrown by the constructor is passed on as it is, so the caller sees its
      // original message.
      if (ite.getCause() instanceof MarshalException)
        throw (MarshalException) ite.getCause();
      throw new MarshalException("Cannot unmarshal element " + name + ".", ite.getCause());
    } catch (ReflectiveOperationException roe) {
      throw new MarshalException("Cannot unmarshal element " + name + ".", roe);
    }
  }

  public Node getNode() {
    return element_;
  }

  public abstract String getNamespace();

  /**
   * Appends this structure's element to parent, and keeps it as its node.
   */
  public abstract void marshal(Node parent, DOMCryptoContext context) throws MarshalException;

  /**
   * Appends an element of this structure's namespace, prefixed as the context says, to parent and
   * keeps it as this structure's node; the namespace is declared where parent does not have it.
   */
  protected Element appendElement(Node parent, DOMCryptoContext context, String localName) {
    String namespace = getNamespace();
    // A null default means that a namespace without a configured prefix is written unprefixed; an
    // empty prefix counts the same.
    String prefix = context.getNamespacePrefix(namespace, null);
    boolean prefixed = prefix != null && prefix.length() > 0;
    Element element = parent.getOwnerDocument().createElementNS(namespace, prefixed ? prefix + ":" + localName : localName);
    // The lookup happens on parent, before element is appended; the xmlns attribute is added only
    // when parent's scope does not already bind that prefix, or the default namespace, to this
    // namespace.
    if (!namespace.equals(parent.lookupNamespaceURI(prefixed ? prefix : null)))
      element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefixed ? "xmlns:" + prefix : "xmlns", namespace);
    parent.appendChild(element);
    // Replaces whatever node this structure held before, such as one it was read from.
    element_ = element;
    return element;
  }

  public boolean isFeatureSupported(String feature) {
    if (feature == null)
      throw new NullPointerException();
    return false;
  }
}
