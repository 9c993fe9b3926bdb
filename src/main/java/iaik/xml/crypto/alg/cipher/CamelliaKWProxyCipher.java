/*
 * Supplies the Camellia variant of the key-wrap proxy inherited from AESKWProxyCipher, giving its
 * transformation name and measuring key sizes in bits.
 */
package iaik.xml.crypto.alg.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * CamelliaKWProxyCipher.
 */
public class CamelliaKWProxyCipher extends AESKWProxyCipher {

  public CamelliaKWProxyCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    super();
  }

  protected String getCipherName() {
    return "Camellia/ECB/NoPadding";
  }

  /**
   * The size in bits is the encoded key length shifted left by three, so a 24-byte key gives 192;
   * any key that is not a SecretKey is rejected.
   */
  protected int engineGetKeySize(Key ckey) throws InvalidKeyException {
    if (ckey instanceof SecretKey) {
      byte[] encoded = ckey.getEncoded();
      return encoded.length << 3;
    } else
      throw new InvalidKeyException("Not a Camellia key.");
  }

}
