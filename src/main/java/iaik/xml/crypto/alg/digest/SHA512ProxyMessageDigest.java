/*
 * Redirects SHA512 hashing to the digest of the delegation provider chosen for
 * "MessageDigest.SHA512", falling back to the registered providers when none is chosen.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SHA512ProxyMessageDigest.
 */
public class SHA512ProxyMessageDigest extends ProxyMessageDigest {

  public SHA512ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "SHA512";
  }

}
