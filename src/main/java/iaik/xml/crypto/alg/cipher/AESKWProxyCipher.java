/*
 * Implements the RFC 3394 key wrap on top of the AES/ECB/NoPadding delegate that ProxyCipher
 * creates. engineInit accepts only wrap and unwrap modes and turns them into encrypt and decrypt
 * on the delegate. engineWrap places the default IV in front of the key and runs six passes of
 * step over its 64-bit blocks. engineUnwrap runs the same steps in reverse and then checks that
 * the IV comes back. The delegate cipher_ is shared state, so an init must come before any wrap or
 * unwrap.
 */
package iaik.xml.crypto.alg.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESKWProxyCipher: the RFC 3394 key wrap, done over the ECB block cipher of the delegation
 * provider.
 */
public class AESKWProxyCipher extends ProxyCipher {

  /**
   * The default initial value of RFC 3394, section 2.2.3.1.
   */
  private static final byte[] DEFAULT_IV = { (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6 };

  public AESKWProxyCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    super();
  }

  protected String getCipherName() {
    return "AES/ECB/NoPadding";
  }

  /**
   * Only wrapping and unwrapping are supported; the delegate encrypts for the one and decrypts for
   * the other.
   */
  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    if (opmode != Cipher.WRAP_MODE && opmode != Cipher.UNWRAP_MODE)
      throw new UnsupportedOperationException("This cipher can only be used for key wrapping and unwrapping.");
    // Wrapping is done by encrypting with the delegate and unwrapping by decrypting it. The super
    // call also creates the delegate when its creation was delayed to first use.
    super.engineInit(opmode == Cipher.WRAP_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (params != null)
      throw new InvalidAlgorithmParameterException("This cipher does not take parameters.");
    engineInit(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (params != null)
      throw new InvalidAlgorithmParameterException("This cipher does not take parameters.");
    engineInit(opmode, key, random);
  }

  protected int engineGetKeySize(Key ckey) throws InvalidKeyException {
    byte[] encoded = ckey instanceof SecretKey ? ckey.getEncoded() : null;
    // Only 16, 24 or 32 byte keys count as AES; for example, 24 bytes << 3 gives 192 bits.
    if (encoded != null && (encoded.length == 16 || encoded.length == 24 || encoded.length == 32))
      return encoded.length << 3;
    else
      throw new InvalidKeyException("Not an AES key.");
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    byte[] plain = key.getEncoded();
    // RFC 3394 needs at least two 64-bit blocks of key data.
    if (plain == null || plain.length < 16 || plain.length % 8 != 0)
      throw new IllegalBlockSizeException("The key must be a multiple of 8 bytes long, at least 16.");
    int n = plain.length / 8;
    // data holds A (the IV) followed by R[1..n]; a 16-byte key gives n = 2 and a 24-byte result.
    byte[] data = new byte[8 + plain.length];
    System.arraycopy(DEFAULT_IV, 0, data, 0, 8);
    System.arraycopy(plain, 0, data, 8, plain.length);
    // The counter t = n*j + i runs from 1 to 6n; with n = 2 that is 1 to 12.
    for (int j = 0; j <= 5; j++)
      for (int i = 1; i <= n; i++)
        step(data, i, n * j + i, false);
    return data;
  }

  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
    // At least 24 bytes are needed: the 8-byte A block plus two key blocks.
    if (wrappedKey.length < 24 || wrappedKey.length % 8 != 0)
      throw new InvalidKeyException("The wrapped key must be a multiple of 8 bytes long, at least 24.");
    // n leaves out the A block; for example, 40 bytes give n = 4.
    int n = wrappedKey.length / 8 - 1;
    // step writes in place, so working on a clone leaves the caller's array unchanged.
    byte[] data = wrappedKey.clone();
    // The passes run backwards, so t falls from 6n to 1.
    for (int j = 5; j >= 0; j--)
      for (int i = n; i >= 1; i--)
        step(data, i, n * j + i, true);
    byte[] check = new byte[8];
    System.arraycopy(data, 0, check, 0, 8);
    // A gets the default IV back only when the key and the wrapped data match.
    if (!MessageDigest.isEqual(check, DEFAULT_IV))
      throw new InvalidKeyException("Integrity check of the wrapped key failed.");
    // The key is the n blocks that follow A, starting at offset 8.
    return new SecretKeySpec(data, 8, 8 * n, wrappedKeyAlgorithm);
  }

  /**
   * One step of the wrap or unwrap loop: the block of A (data[0..8]) and R[i] goes through the
   * delegate, and the counter t is xored into A, after encrypting or before decrypting.
   */
  private void step(byte[] data, int i, long t, boolean unwrap) {
    if (unwrap)
      xorCounter(data, t);
    // A and R[i] together make one 16-byte AES block.
    byte[] block = new byte[16];
    System.arraycopy(data, 0, block, 0, 8);
    System.arraycopy(data, 8 * i, block, 8, 8);
    block = cipher_.update(block);
    System.arraycopy(block, 0, data, 0, 8);
    System.arraycopy(block, 8, data, 8 * i, 8);
    if (!unwrap)
      xorCounter(data, t);
  }

  private static void xorCounter(byte[] a, long t) {
    // t is xored big-endian into the low bytes of A; t = 12, for example, changes only a[7].
    for (int k = 7; k >= 0; k--, t >>>= 8)
      a[k] ^= (byte) t;
  }
}
