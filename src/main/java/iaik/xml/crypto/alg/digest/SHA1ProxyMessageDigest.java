/*
 * Sends SHA1 hashing to a delegate digest, built in the constructor unless XSecProvider defers
 * proxy instantiation, in which case the first call builds it.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SHA1ProxyMessageDigest.
 */
public class SHA1ProxyMessageDigest extends ProxyMessageDigest {

  public SHA1ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "SHA1";
  }

}
