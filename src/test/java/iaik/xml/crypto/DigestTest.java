/*
 * Checks that each XML digest URI registered by XSec gives the same digest as the standard JCA
 * algorithm name. It also covers what happens when an algorithm XSec takes from another provider
 * is missing: failure at creation by default, or at first use when the
 * lateAlgorithmProxyInstantiation system property is true. The install method is shared by the
 * other test classes as their provider setup.
 */
package iaik.xml.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import iaik.xml.crypto.alg.NoSuchAlgorithmRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class DigestTest {

  /**
   * RIPEMD160 is the digest that fails once Bouncy Castle is removed, so it serves as the
   * missing-delegate case.
   */
  static final String RIPEMD160 = "http://www.w3.org/2001/04/xmlenc#ripemd160";

  @BeforeClass
  public static void install() {
    // addProvider appends both providers at the end of the list, so unnamed lookups still try the
    // JDK providers first.
    Security.addProvider(new XSecProvider());
    Security.addProvider(new BouncyCastleProvider());
  }

  @Test
  public void eachUriDigestsAsItsAlgorithm() throws Exception {
    // Each pair maps an XML digest URI to its JCA standard name.
    String[][] uris = { { "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5" }, { "http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1" },
        { "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224" }, { "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256" },
        { "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384" }, { "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512" },
        { RIPEMD160, "RIPEMD160" } };
    byte[] data = "digest me".getBytes(StandardCharsets.UTF_8);
    // The URI is the assertion message, so a failure names the pair that differs.
    for (String[] uri : uris)
      assertArrayEquals(uri[0], MessageDigest.getInstance(uri[1]).digest(data), MessageDigest.getInstance(uri[0], "XSec").digest(data));
  }

  @Test
  public void missingDelegateFailsAtCreationOrWhenLateAtFirstUse() throws Exception {
    // Bouncy Castle is kept so the finally block can put it back for the other tests in the same
    // JVM.
    Provider bc = Security.getProvider("BC");
    Security.removeProvider("BC");
    try {
      try {
        // By default XSec looks up its delegate at once, so getInstance fails with the checked
        // exception.
        MessageDigest.getInstance(RIPEMD160, "XSec");
        fail();
      } catch (NoSuchAlgorithmException expected) {
      }
      // With the property set, creation succeeds and the lookup moves to first use.
      System.setProperty("iaik.xml.crypto.lateAlgorithmProxyInstantiation", "true");
      MessageDigest digest = MessageDigest.getInstance(RIPEMD160, "XSec");
      try {
        // The failure now arrives as an unchecked exception, since update cannot throw
        // NoSuchAlgorithmException.
        digest.update((byte) 1);
        fail();
      } catch (NoSuchAlgorithmRuntimeException expected) {
      }
    } finally {
      // Providers and system properties are JVM-wide, so both are restored even if an assertion
      // fails.
      System.clearProperty("iaik.xml.crypto.lateAlgorithmProxyInstantiation");
      Security.addProvider(bc);
    }
  }
}
