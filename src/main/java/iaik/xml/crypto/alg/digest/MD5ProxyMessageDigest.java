/*
 * Routes MD5 hashing to a delegate MessageDigest, looked up under "MessageDigest.MD5" from the
 * delegation provider, or else from the registered providers.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * MD5ProxyMessageDigest.
 */
public class MD5ProxyMessageDigest extends ProxyMessageDigest {

  public MD5ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "MD5";
  }

}
