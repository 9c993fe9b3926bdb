package iaik.xml.crypto;

import iaik.xml.crypto.dom.XencDOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import javax.xml.crypto.dsig.Transform;

/**
 * The XSec provider. Install it with <code>Security.addProvider(new XSecProvider())</code>; it
 * registers the algorithm proxies, the transform services and the DOM element registry.
 */
public class XSecProvider extends Provider {

  private static final long serialVersionUID = 1L;

  /**
   * The purpose for which a delegation provider is requested.
   */
  public static class Purpose {
  }

  /**
   * The class names are registered as strings and loaded only when a service is requested, so an
   * absent implementation class fails at that request, not here.
   */
  public XSecProvider() {
    super("XSec", "1.0", "XML Signature and Encryption algorithm proxies and transforms");
    String digest = "iaik.xml.crypto.alg.digest.";
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#md5", digest + "MD5ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2000/09/xmldsig#sha1", digest + "SHA1ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha224", digest + "SHA224ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha256", digest + "SHA256ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha384", digest + "SHA384ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha512", digest + "SHA512ProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#ripemd160", digest + "RipeMD160ProxyMessageDigest");

    String cipher = "iaik.xml.crypto.alg.cipher.";
    put("Cipher.Camellia", cipher + "CamelliaProxyCipher");
    put("Cipher.CamelliaWrap", cipher + "CamelliaKWProxyCipher");
    put("Cipher.AESWrap", cipher + "AESKWProxyCipher");

    String transform = "iaik.xml.crypto.alg.transform.";
    put("TransformService." + Transform.XPATH, transform + "XPathTransformService");
    // The MechanismType attribute lets TransformService.getInstance(algorithm, "DOM") choose these
    // services; without it the lookup by mechanism skips them.
    put("TransformService." + Transform.XPATH + " MechanismType", "DOM");
    put("TransformService." + Transform.XPATH2, transform + "XPath2FilterTransformService");
    put("TransformService." + Transform.XPATH2 + " MechanismType", "DOM");

    // The element registry is filled when a provider is constructed, not when the class is loaded,
    // so unmarshalling finds nothing until one XSecProvider has been created.
    XmldsigDOMStructure.init();
    XencDOMStructure.init();
  }

  /**
   * Whether classes that need optional libraries are looked for; true unless the system property
   * <code>iaik.xml.crypto.optionalClassLoading</code> is "false".
   */
  public static boolean optionalClassLoading() {
    return !"false".equalsIgnoreCase(System.getProperty("iaik.xml.crypto.optionalClassLoading"));
  }

  /**
   * Whether proxies create their delegate on first use rather than when they are created; false
   * unless the system property <code>iaik.xml.crypto.lateAlgorithmProxyInstantiation</code> is
   * "true".
   */
  public static boolean lateAlgorithmProxyInstantiation() {
    return Boolean.getBoolean("iaik.xml.crypto.lateAlgorithmProxyInstantiation");
  }

  /**
   * Throws ClassNotFoundException when the class is absent; DOMStructure.unmarshal reports that as
   * an implementation not in this build.
   */
  public static Class classForName(String name) throws ClassNotFoundException {
    return Class.forName(name);
  }

  /**
   * Returns the first installed provider, other than an XSecProvider, that offers the given key,
   * for example "MessageDigest.SHA256"; a cipher transformation counts up to its first '/'.
   * 
   * @return the provider, or null if there is none
   */
  public static Provider getDelegationProvider(String key, Purpose requestor) throws NoSuchProviderException {
    // "Cipher.AES/ECB/NoPadding" is looked up as "Cipher.AES", since providers register ciphers
    // under the algorithm name alone.
    int slash = key.indexOf('/');
    Provider[] providers = Security.getProviders(slash < 0 ? key : key.substring(0, slash));
    // XSecProvider instances are passed over, so a proxy is never given itself, or another
    // XSecProvider, as its delegate.
    for (int i = 0; providers != null && i < providers.length; i++)
      if (!(providers[i] instanceof XSecProvider))
        return providers[i];
    return null;
  }
}
