package iaik.xml.crypto.alg.transform;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Base class of the transform services: reads the parameters from, and writes them to, the DOM
 * through the {@link DOMStructure} registry.
 */
public abstract class TransformServiceImpl extends TransformService {

  /**
   * Receives the spec given to init(TransformParameterSpec), which may be null.
   */
  protected abstract void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException;

  /**
   * @param params
   *          the parameter structures read from the transform element
   */
  protected abstract void setParameterSpec(List params) throws InvalidAlgorithmParameterException;

  /**
   * @return the parameter structures, as written into the transform element
   */
  public abstract List getAlgorithmParameters();

  public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
    setParameterSpec(params);
  }

  /**
   * Each child element of the transform element held by parent is unmarshalled through the
   * registry.
   */
  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    List params = new ArrayList();
    try {
      // parent must be a javax.xml.crypto.dom.DOMStructure; only element children are read, so
      // text and comments between them are skipped.
      for (Node child = ((javax.xml.crypto.dom.DOMStructure) parent).getNode().getFirstChild(); child != null; child = child.getNextSibling())
        if (child.getNodeType() == Node.ELEMENT_NODE)
          params.add(DOMStructure.unmarshal(child));
    } catch (MarshalException me) {
      // Wrapped because init may only declare InvalidAlgorithmParameterException.
      throw new InvalidAlgorithmParameterException(me);
    }
    setParameterSpec(params);
  }

  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    Node element = ((javax.xml.crypto.dom.DOMStructure) parent).getNode();
    // The elements are written in list order, which is the order they are read back by init.
    Iterator params = getAlgorithmParameters().iterator();
    while (params.hasNext())
      ((DOMStructure) params.next()).marshal(element, (DOMCryptoContext) context);
  }

  /**
   * Parses the octet stream, namespace aware, and iterates the document's nodes in document order.
   */
  protected Iterator parse(OctetStreamData data, XMLCryptoContext context) throws TransformException {
    List nodes = new ArrayList();
    try {
      // Namespace awareness is needed so that getNamespaceURI and getLocalName are set on the
      // parsed nodes.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Node document = factory.newDocumentBuilder().parse(data.getOctetStream());
      // The document node itself is not added; its children, such as comments, processing
      // instructions and the root element, are, each with its subtree.
      for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling())
        DOMUtils.addSubtree(child, nodes);
    } catch (Exception e) {
      // Any parse, configuration or I/O failure is reported as a TransformException.
      throw new TransformException(e);
    }
    return nodes.iterator();
  }

  /**
   * Writes the inclusive canonical form of the transformed data to os.
   * 
   * @return null
   */
  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    try {
      // Inclusive canonicalization without comments, taken from whichever installed provider
      // offers it for DOM.
      TransformService c14n = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM");
      c14n.init(null);
      // The subclass's two-argument transform runs first; its result is canonicalized, and the
      // cast expects octet stream output.
      InputStream in = ((OctetStreamData) c14n.transform(transform(data, context), context)).getOctetStream();
      // transferTo leaves os open; the caller owns it.
      in.transferTo(os);
    } catch (GeneralSecurityException gse) {
      throw new TransformException(gse);
    } catch (IOException ioe) {
      throw new TransformException(ioe);
    }
    // Null because the result has gone to os.
    return null;
  }

  public boolean isFeatureSupported(String feature) {
    // XMLStructure and AlgorithmMethod require a NullPointerException for a null feature.
    if (feature == null)
      throw new NullPointerException();
    return false;
  }
}
