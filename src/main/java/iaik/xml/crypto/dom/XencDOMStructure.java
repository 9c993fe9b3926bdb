package iaik.xml.crypto.dom;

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
public abstract class XencDOMStructure extends DOMStructure {

  static {
    // Maps each XML Encryption element name to its implementation class. The mapping is filled
    // once when this class is initialised.
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptedData", "iaik.xml.crypto.enc.EncryptedDataImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey", "iaik.xml.crypto.enc.EncryptedKeyImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod", "iaik.xml.crypto.enc.EncryptionMethodImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "CipherData", "iaik.xml.crypto.enc.CipherDataImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "CipherValue", "iaik.xml.crypto.enc.CipherValueImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "CipherReference", "iaik.xml.crypto.enc.CipherReferenceImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptionProperties", "iaik.xml.crypto.enc.EncryptionPropertiesImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptionProperty", "iaik.xml.crypto.enc.EncryptionPropertyImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "EncryptedType", "iaik.xml.crypto.enc.EncryptedTypeImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "DataReference", "iaik.xml.crypto.enc.DataReferenceImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "KeyReference", "iaik.xml.crypto.enc.KeyReferenceImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "DataReference",	"iaik.xml.crypto.enc.DataReferenceImpl");
    
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "KeySize", "iaik.xml.crypto.enc.KeySizeImpl");
    
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "ReferenceList", "iaik.xml.crypto.enc.ReferenceListImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "ReferenceType", "iaik.xml.crypto.enc.ReferenceTypeImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "Transforms", "iaik.xml.crypto.enc.TransformsImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "CarriedKeyName", "iaik.xml.crypto.enc.CarriedKeyNameImpl");
    
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "AgreementMethod", "iaik.xml.crypto.enc.keyinfo.AgreementMethodImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "KA-Nonce", "iaik.xml.crypto.enc.keyinfo.KANonceImpl");
    // Originator and recipient key info reuse the XML Signature KeyInfo implementation under the
    // encryption namespace.
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "OriginatorKeyInfo", "iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl");
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "RecipientKeyInfo", "iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl");
    
    putImplClass("http://www.w3.org/2001/04/xmlenc#", "OAEPparams", "iaik.xml.crypto.enc.spec.OAEPParamsImpl");
    
    // DHKeyValue is only mapped when optional class loading is enabled.
    if (XSecProvider.optionalClassLoading()) {
      try {
        XSecProvider.classForName("iaik.security.dh.ESDHPublicKey");
        // DHKeyValue is only registered if the ESDH key class is available
        putImplClass("http://www.w3.org/2001/04/xmlenc#", "DHKeyValue", "iaik.xml.crypto.enc.keyinfo.DHKeyValueImpl");
      } catch (ClassNotFoundException exception) {
        // ignore exception
      }

    }
  }

  /**
   * Creates an uninitialized structure.
   */
  protected XencDOMStructure() {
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
  protected XencDOMStructure(Node element) throws MarshalException {
    super(element);
  }

  /**
   * Every subclass reports the XML Encryption namespace unless it overrides this.
   */
  public String getNamespace() {
    return "http://www.w3.org/2001/04/xmlenc#";
  }

  /**
   * Calling this forces class initialisation, which runs the static block and registers the
   * mappings before any unmarshalling.
   */
  public static void init() {
    // empty method to force static block to be called.
  }
}
