/*
 * Runs Camellia in CBC mode with ISO 10126 padding behind the block-cipher proxy, which writes the
 * IV ahead of the cipher text when encrypting and reads it back off the input when decrypting.
 */
package iaik.xml.crypto.alg.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * CamelliaProxyCipher.
 */
public class CamelliaProxyCipher extends BlockCipherProxyCipher {

  public CamelliaProxyCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    super();
  }

  protected String getCipherName() {
    return "Camellia/CBC/ISO10126Padding";
  }

  /**
   * The size in bits is the encoded length times eight, so a 32-byte key yields 256; anything
   * other than a SecretKey raises InvalidKeyException.
   */
  protected int engineGetKeySize(Key ckey) throws InvalidKeyException {
    if (ckey instanceof SecretKey) {
      byte[] encoded = ckey.getEncoded();
      return encoded.length << 3;
    } else
      throw new InvalidKeyException("Not a Camellia key.");
  }

}
