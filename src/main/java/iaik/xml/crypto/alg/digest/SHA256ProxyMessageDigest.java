/*
 * Proxies SHA256 hashing; every inherited engine call first creates the delegate if it is still
 * missing, then forwards to it unchanged.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SHA256ProxyMessageDigest.
 */
public class SHA256ProxyMessageDigest extends ProxyMessageDigest {

  public SHA256ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "SHA256";
  }

}
