package iaik.xml.crypto.dom;

import iaik.xml.crypto.EccProviderAdapter;
import iaik.xml.crypto.XSecProvider;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Node;

/**
 * The DOM implementation of {@link javax.xml.crypto.XMLStructure} interface. Every object of XMLCryptoSign-provider that refers to the DOM
 * structures must extend this class. This class is -- like the XMLStructure interface -- common to both digital signatures and encryption.
 * 
 * This class is a sub-class of {@link DOMStructure} that fills up the instance-to-implementation class mapping with profile specific showing
 * the correct class implementations.
 */
public abstract class XmldsigDOMStructure extends DOMStructure {

  static {
    // initialize the remaining Xmldsig classes
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "SignedInfo", "iaik.xml.crypto.dsig.SignedInfoImpl");
    // Keys combine namespace and local name. This lets the XPath element of the two filter
    // transforms map to different classes.
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Reference", "iaik.xml.crypto.dsig.ReferenceImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod", "iaik.xml.crypto.dsig.SignatureMethodImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "HMACOutputLength", "iaik.xml.crypto.dsig.spec.HMACParameterImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", "iaik.xml.crypto.dsig.DigestMethodImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "iaik.xml.crypto.dsig.DigestValueImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", "iaik.xml.crypto.dsig.CanonicalizationMethodImpl");
    // InclusiveNamespaces is registered under the exclusive canonicalisation namespace, not the
    // signature namespace.
    putImplClass("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces", "iaik.xml.crypto.dsig.spec.ExcC14NParameterImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Transforms", "iaik.xml.crypto.dsig.TransformsImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Transform", "iaik.xml.crypto.dsig.TransformImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "XPath", "iaik.xml.crypto.dsig.spec.XPathParameterImpl");
    putImplClass("http://www.w3.org/2002/06/xmldsig-filter2", "XPath", "iaik.xml.crypto.dsig.spec.XPath2ParameterImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Object", "iaik.xml.crypto.dsig.XMLObjectImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Signature", "iaik.xml.crypto.dsig.XMLSignatureImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "KeyInfo", "iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "KeyName", "iaik.xml.crypto.dsig.keyinfo.KeyNameImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "KeyValue", "iaik.xml.crypto.dsig.keyinfo.KeyValueImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod", "iaik.xml.crypto.dsig.keyinfo.RetrievalMethodImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue", "iaik.xml.crypto.dsig.keyinfo.RSAKeyValueImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "DSAKeyValue", "iaik.xml.crypto.dsig.keyinfo.DSAKeyValueImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "X509Data", "iaik.xml.crypto.dsig.keyinfo.X509DataImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "X509IssuerSerial", "iaik.xml.crypto.dsig.keyinfo.X509IssuerSerialImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "SignatureProperties", "iaik.xml.crypto.dsig.SignaturePropertiesImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "SignatureProperty", "iaik.xml.crypto.dsig.SignaturePropertyImpl");
    putImplClass("http://www.w3.org/2000/09/xmldsig#", "Manifest", "iaik.xml.crypto.dsig.ManifestImpl");
    
    // The XSLT stylesheet element maps to the XSLT transform parameter class.
    putImplClass("http://www.w3.org/1999/XSL/Transform", "stylesheet", "iaik.xml.crypto.dsig.spec.XSLTTransformParameterImpl");

    // ECDSAKeyValue is mapped only when optional class loading is enabled and an ECC provider
    // class is present. Otherwise the element has no mapping.
    if (XSecProvider.optionalClassLoading()) {
      if (EccProviderAdapter.ECC_PROVIDER_CLASS != null) {
        // Only one of the two ECDSAKeyValue implementations is registered, chosen by
        // USE_ECCELERATE.
        if (EccProviderAdapter.USE_ECCELERATE) {
          putImplClass("http://www.w3.org/2001/04/xmldsig-more#", "ECDSAKeyValue", "iaik.xml.crypto.dsig.keyinfo.EccelerateDSAKeyValueImpl");
        } else {
          putImplClass("http://www.w3.org/2001/04/xmldsig-more#", "ECDSAKeyValue", "iaik.xml.crypto.dsig.keyinfo.ECDSAKeyValueImpl");
        }

      }
    }
  }

  /**
   * Creates an uninitialized structure.
   */
  protected XmldsigDOMStructure() {
    super();
  }

  /**
   * Initialize this DOM structure with the given element.
   * 
   * @param element
   *          the given element.
   * @throws MarshalException
   *           if the element cannot be unmarshalled.
   */
  protected XmldsigDOMStructure(Node element) throws MarshalException {
    super(element);
  }

  /**
   * Returns the XML Signature namespace.
   */
  public String getNamespace() {
    // Every subclass reports the XML Signature namespace unless it overrides this.
    return "http://www.w3.org/2000/09/xmldsig#";
  }

  /**
   * Dummy method that does nothing. This method is called to force the classloader to load this class which registers the instance to
   * implementation mappings.
   */
  public static void init() {
    // empty method to force static block to be called.
  }
}
