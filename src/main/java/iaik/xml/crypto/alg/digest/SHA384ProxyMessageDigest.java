/*
 * Forwards SHA384 hashing to a delegate; a lookup failure during lazy creation surfaces as
 * NoSuchAlgorithmRuntimeException instead of a checked exception.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SHA384ProxyMessageDigest.
 */
public class SHA384ProxyMessageDigest extends ProxyMessageDigest {

  public SHA384ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "SHA384";
  }

}
