/*
 * Proxies RIPEMD160 hashing: the inherited lookup asks the delegation provider for
 * "MessageDigest.RIPEMD160" and falls back to the registered providers when none is found.
 */
package iaik.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * RipeMD160ProxyMessageDigest.
 */
public class RipeMD160ProxyMessageDigest extends ProxyMessageDigest {

  public RipeMD160ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    super();
  }

  protected String getMessageDigestName() {
    return "RIPEMD160";
  }

}
