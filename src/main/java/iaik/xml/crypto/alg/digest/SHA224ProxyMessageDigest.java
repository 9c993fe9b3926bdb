/*
 * Delegates SHA224 hashing; the returned name is used both for the "MessageDigest.SHA224" provider
 * lookup and for MessageDigest.getInstance on the delegate.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SHA224ProxyMessageDigest.
 */
public class SHA224ProxyMessageDigest extends ProxyMessageDigest {

  public SHA224ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "SHA224";
  }

}
