/*
 * Checks XSec's Camellia, CamelliaWrap and AESWrap ciphers against Bouncy Castle and fixed
 * vectors. Camellia output is taken apart by hand to show its layout: a 16-byte IV followed by CBC
 * ciphertext with ISO 10126 padding, which a Bouncy Castle cipher of that spec decrypts. Other
 * cases cover chunked decryption, output sizing, too-short input, a caller-given IV, key wrapping
 * both ways and integrity checking on unwrap. Every case shares one fixed 16-byte key and
 * plaintext.
 */
package iaik.xml.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class CipherTest {

  /**
   * 33 bytes: ISO 10126 padding fills it to 48, so an encryption with a generated IV is 64 bytes
   * long. Its first 16 and 24 bytes also serve as AES key material in the wrap cases.
   */
  static final byte[] PLAIN = "Camellia carries its IV in front.".getBytes(StandardCharsets.UTF_8);

  static final SecretKey KEY = new SecretKeySpec(HexFormat.of().parseHex("00CF3BA3E3CC6CC2887CA4115725F521"), "Camellia");

  @BeforeClass
  public static void install() {
    // Security.addProvider returns -1 and changes nothing when a provider is already installed, so
    // several test classes can each call this.
    DigestTest.install();
  }

  /**
   * Gives a new cipher per call; with no IV given, encryption generates one and decryption expects
   * it at the front of the input.
   */
  static Cipher camellia(int opmode) throws Exception {
    Cipher cipher = Cipher.getInstance("Camellia", "XSec");
    cipher.init(opmode, KEY);
    return cipher;
  }

  @Test
  public void camelliaPrefixesTheIv() throws Exception {
    byte[] out = camellia(Cipher.ENCRYPT_MODE).doFinal(PLAIN);
    Cipher bc = Cipher.getInstance("Camellia/CBC/ISO10126Padding", "BC");
    // The IV is the first 16 output bytes and the ciphertext is the rest, so Bouncy Castle
    // decrypts the remainder with them.
    bc.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(out, 0, 16));
    assertArrayEquals(PLAIN, bc.doFinal(out, 16, out.length - 16));
  }

  @Test
  public void camelliaDecryptsInSmallUpdates() throws Exception {
    byte[] in = camellia(Cipher.ENCRYPT_MODE).doFinal(PLAIN);
    Cipher cipher = camellia(Cipher.DECRYPT_MODE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Feeding 5 bytes at a time splits the 16-byte IV over four updates, so the cipher must buffer
    // input until the whole IV has arrived before it can decrypt.
    for (int i = 0; i < in.length; i += 5) {
      byte[] part = cipher.update(in, i, Math.min(5, in.length - i));
      // Update returns null while it has nothing to emit, such as during the IV bytes.
      if (part != null)
        out.write(part);
    }
    out.write(cipher.doFinal());
    assertArrayEquals(PLAIN, out.toByteArray());
  }

  @Test
  public void camelliaOutputSizeHoldsTheIv() throws Exception {
    Cipher cipher = camellia(Cipher.ENCRYPT_MODE);
    // The size must count the 16 IV bytes as well as the padded ciphertext, at least 64 for these
    // 33 bytes, or doFinal into this array would run short.
    byte[] out = new byte[cipher.getOutputSize(PLAIN.length)];
    int len = cipher.doFinal(PLAIN, 0, PLAIN.length, out, 0);
    assertArrayEquals(PLAIN, camellia(Cipher.DECRYPT_MODE).doFinal(out, 0, len));
  }

  @Test(expected = IllegalBlockSizeException.class)
  public void camelliaFailsOnInputNoLongerThanTheIv() throws Exception {
    // Sixteen bytes are all IV and leave no ciphertext block, so decryption fails.
    camellia(Cipher.DECRYPT_MODE).doFinal(new byte[16]);
  }

  @Test
  public void camelliaWithGivenIvWritesNoIv() throws Exception {
    IvParameterSpec iv = new IvParameterSpec(new byte[16]);
    Cipher cipher = Cipher.getInstance("Camellia", "XSec");
    // With an explicit IV the output carries no IV prefix, which is why Bouncy Castle, given the
    // same IV, decrypts the whole output.
    cipher.init(Cipher.ENCRYPT_MODE, KEY, iv);
    Cipher bc = Cipher.getInstance("Camellia/CBC/ISO10126Padding", "BC");
    bc.init(Cipher.DECRYPT_MODE, KEY, iv);
    assertArrayEquals(PLAIN, bc.doFinal(cipher.doFinal(PLAIN)));
  }

  @Test
  public void camelliaWrapsWithTheIvInFrontAndUnwraps() throws Exception {
    Key key = new SecretKeySpec(PLAIN, 0, 16, "AES");
    byte[] wrapped = camellia(Cipher.WRAP_MODE).wrap(key);
    // Unwrap gives back a key equal to the original bytes under the requested AES algorithm name.
    assertEquals(key, camellia(Cipher.UNWRAP_MODE).unwrap(wrapped, "AES", Cipher.SECRET_KEY));
  }

  @Test
  public void camelliaWrapAsBouncyCastleAndBack() throws Exception {
    Key key = new SecretKeySpec(PLAIN, 0, 24, "AES");
    Cipher bc = Cipher.getInstance("CamelliaWrap", "BC");
    bc.init(Cipher.WRAP_MODE, KEY);
    Cipher cipher = Cipher.getInstance("CamelliaWrap", "XSec");
    cipher.init(Cipher.WRAP_MODE, KEY);
    byte[] wrapped = cipher.wrap(key);
    // Key wrap uses no random IV, so XSec's output can be compared byte for byte with Bouncy
    // Castle's for the same key and input.
    assertArrayEquals(bc.wrap(key), wrapped);
    cipher.init(Cipher.UNWRAP_MODE, KEY);
    assertEquals(key, cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY));
  }

  @Test
  public void aesWrapGivesRfc3394VectorAndChecksIntegrity() throws Exception {
    // The same 16 key bytes used as an AES key-encryption key.
    Key kek = new SecretKeySpec(KEY.getEncoded(), "AES");
    Cipher cipher = Cipher.getInstance("AESWrap", "XSec");
    cipher.init(Cipher.WRAP_MODE, kek);
    byte[] wrapped = cipher.wrap(new SecretKeySpec(HexFormat.of().parseHex("00112233445566778899AABBCCDDEEFF"), "AES"));
    // The 16-byte key wraps to 24 bytes, one 8-byte integrity block more.
    assertEquals("1FA68B0A8112B447AEF34BD8FB5A7B829D3E862371D2CFE5", HexFormat.of().withUpperCase().formatHex(wrapped));
    // Flipping one bit breaks the integrity check, so unwrapping must throw InvalidKeyException
    // instead of returning a key.
    wrapped[5] ^= 1;
    cipher.init(Cipher.UNWRAP_MODE, kek);
    try {
      cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
      fail();
    } catch (InvalidKeyException expected) {
    }
  }
}
