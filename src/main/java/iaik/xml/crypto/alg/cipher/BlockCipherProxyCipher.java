package iaik.xml.crypto.alg.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base class for proxies of block ciphers, which transfer the IV in front of the cipher text.
 */
public abstract class BlockCipherProxyCipher extends ProxyCipher {

  /**
   * The length of the low level IV.
   */
  protected int ivLength_;

  /**
   * The IV as read from input, or written to output.
   */
  protected byte[] iv_;

  /**
   * The position within the IV read from input or written to output.
   */
  protected int ivPos_;

  /**
   * The operation mode set during initialization.
   */
  protected int opmode_;

  /**
   * The key, required for initialization of the low level cipher for decryption, as soon as IV input is completely consumed.
   */
  protected Key key_;

  /**
   * The random source, required for initialization of the low level cipher for decryption, as soon as IV input is completely consumed.
   */
  protected SecureRandom random_;

  public BlockCipherProxyCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    super();
  }

  /**
   * Takes the IV from the parameters so that output can be prefixed with it when encrypting;
   * without parameters this falls back to the three-argument init.
   */
  protected void engineInit(int opmode, Key ckey, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

    opmode_ = opmode;
    key_ = ckey;
    random_ = random;
    if (params != null) {
      try {
        IvParameterSpec spec = params.getParameterSpec(IvParameterSpec.class);
        iv_ = spec.getIV();
      } catch (InvalidParameterSpecException ipspe) {
        throw new InvalidAlgorithmParameterException("AlgorithmParameters " + params.getClass().getName() + " not supported.");
      }
      // ivPos_ equal to ivLength_ marks the IV as already done, so no IV is written before the
      // output and none is read from the input.
      ivLength_ = iv_.length;
      ivPos_ = iv_.length;
      super.engineInit(opmode, ckey, params, random);
    } else
      engineInit(opmode, ckey, random);
  }

  /**
   * Same as the AlgorithmParameters variant; any spec other than IvParameterSpec is rejected
   * rather than passed on.
   */
  protected void engineInit(int opmode, Key ckey, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

    opmode_ = opmode;
    key_ = ckey;
    random_ = random;
    if (params != null) {
      if (params instanceof IvParameterSpec) {
        iv_ = ((IvParameterSpec) params).getIV();
        ivLength_ = iv_.length;
        ivPos_ = iv_.length;
        super.engineInit(opmode, ckey, params, random);
      } else
        throw new InvalidAlgorithmParameterException("AlgorithmParameter " + IvParameterSpec.class.getName() + " not required.");
    } else
      engineInit(opmode, ckey, random);
  }

  protected void engineInit(int opmode, Key ckey, SecureRandom random) throws InvalidKeyException {

    opmode_ = opmode;
    key_ = ckey;
    random_ = random;
    // For encryption and wrapping the low level cipher picks its own IV, and ivPos_ of 0 makes the
    // first update or doFinal emit it ahead of the cipher text.
    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE) {
      // let low level provider create an IV, which is written in front of the output
      super.engineInit(opmode, ckey, random);
      iv_ = cipher_.getIV();
      ivLength_ = iv_ != null ? iv_.length : 0;
      ivPos_ = 0;
    } else {
      // The block size is needed before init, so the delegate has to exist already.
      if (cipher_ == null)
        super.getInstance(opmode);
      // A zeroed placeholder IV of one block lets the delegate be initialized now; readIV
      // initializes it again once the real IV bytes arrive.
      iv_ = new byte[cipher_.getBlockSize()];
      IvParameterSpec params = new IvParameterSpec(iv_);
      try {
        // low level cipher takes an IV, which is read from the input
        super.engineInit(opmode, ckey, params, random);
        ivLength_ = params.getIV().length;
        ivPos_ = 0;
      } catch (InvalidAlgorithmParameterException iape) {
        // low level cipher does not take an IV
        super.engineInit(opmode, ckey, random);
        ivLength_ = 0;
        ivPos_ = 0;
      }
    }
  }

  /**
   * The IV is handled in front of the data: written into output when encrypting, stripped off the
   * input when decrypting.
   */
  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE) {
      if (ivPos_ < ivLength_) {
        int count = writeIV(output, outputOffset);
        // The IV count is added because the caller expects the total number of bytes written.
        return count + super.engineUpdate(input, inputOffset, inputLen, output, outputOffset + count);
      } else
        return super.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    } else {
      if (ivPos_ < ivLength_) {
        int count = readIV(input, inputOffset, inputLen);
        // Input that holds only IV bytes gives no output yet; the rest is decrypted once the low
        // level cipher has been set up.
        if (count < inputLen)
          return super.engineUpdate(input, inputOffset + count, inputLen - count, output, outputOffset);
        else
          return 0;
      } else
        return super.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    }
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE) {
      if (ivPos_ < ivLength_)
        return concatenate(writeIV(), super.engineUpdate(input, inputOffset, inputLen));
      else
        return super.engineUpdate(input, inputOffset, inputLen);
    } else {
      if (ivPos_ < ivLength_) {
        int count = readIV(input, inputOffset, inputLen);
        if (count < inputLen)
          return super.engineUpdate(input, inputOffset + count, inputLen - count);
        else
          return null;
      } else
        return super.engineUpdate(input, inputOffset, inputLen);
    }
  }

  /**
   * At final time the IV must be complete and followed by at least one byte, otherwise
   * IllegalBlockSizeException is thrown.
   */
  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE) {
      if (ivPos_ < ivLength_) {
        int count = writeIV(output, outputOffset);
        return count + super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset + count);
      } else
        return super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    } else {
      // For example, with a 16-byte IV and 10 bytes of input, all 10 go to the IV and the call
      // fails.
      if (ivPos_ < ivLength_) {
        int count = readIV(input, inputOffset, inputLen);
        if (count < inputLen)
          return super.engineDoFinal(input, inputOffset + count, inputLen - count, output, outputOffset);
        else
          throw new IllegalBlockSizeException();
      } else
        return super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    }
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE) {
      if (ivPos_ < ivLength_)
        return concatenate(writeIV(), super.engineDoFinal(input, inputOffset, inputLen));
      else
        return super.engineDoFinal(input, inputOffset, inputLen);
    } else {
      if (ivPos_ < ivLength_) {
        int count = readIV(input, inputOffset, inputLen);
        if (count < inputLen)
          return super.engineDoFinal(input, inputOffset + count, inputLen - count);
        else
          throw new IllegalBlockSizeException();
      } else
        return super.engineDoFinal(input, inputOffset, inputLen);
    }
  }

  /**
   * Wrapping goes to the delegate, with the IV written in front of the wrapped key, and read off
   * its front when unwrapping, as for the cipher text.
   */
  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    return concatenate(writeIV(), cipher_.wrap(key));
  }

  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
    int count = readIV(wrappedKey, 0, wrappedKey.length);
    byte[] rest = new byte[wrappedKey.length - count];
    System.arraycopy(wrappedKey, count, rest, 0, rest.length);
    return cipher_.unwrap(rest, wrappedKeyAlgorithm, wrappedKeyType);
  }

  /**
   * When encrypting, the IV still to be written in front counts to the output.
   */
  protected int engineGetOutputSize(int inputLen) {
    if (opmode_ != Cipher.DECRYPT_MODE && opmode_ != Cipher.UNWRAP_MODE)
      return ivLength_ - ivPos_ + super.engineGetOutputSize(inputLen);
    else
      return super.engineGetOutputSize(inputLen);
  }

  /*
   * Returns a new array holding the content of first followed by the content
   * of second, or null if both are null or empty.
   */
  protected byte[] concatenate(byte[] first, byte[] second) {

    int firstLen = first != null ? first.length : 0;
    int secondLen = second != null ? second.length : 0;
    byte[] result = null;
    if (firstLen + secondLen > 0) {
      result = new byte[firstLen + secondLen];
      if (firstLen > 0)
        System.arraycopy(first, 0, result, 0, firstLen);
      if (secondLen > 0)
        System.arraycopy(second, 0, result, firstLen, secondLen);
    }
    return result;
  }

  // initializes low level cipher, as soon as IV input is completed
  protected int readIV(byte[] input, int inputOffset, int inputLen) {

    if (ivPos_ < ivLength_) {
      int count = Math.min(ivLength_ - ivPos_, inputLen);
      // A null input still advances ivPos_ by count.
      if (count > 0 && input != null)
        System.arraycopy(input, inputOffset, iv_, ivPos_, count);
      ivPos_ += count;
      if (ivPos_ >= ivLength_) {
        // IV is complete, initialize the low level cipher with it
        IvParameterSpec spec = new IvParameterSpec(iv_);
        try {
          // The engine methods calling this cannot throw checked init exceptions, so failures are
          // wrapped in a RuntimeException that exposes the original as its cause.
          cipher_.init(opmode_, key_, spec, random_);
        } catch (InvalidKeyException ike) {
          throw new RuntimeException(ike.getMessage()) {
            private final InvalidKeyException cause = ike;

            public Throwable getCause() {
              return cause;
            }
          };
        } catch (InvalidAlgorithmParameterException iape) {
          throw new RuntimeException(iape.getMessage()) {
            private final InvalidAlgorithmParameterException cause = iape;

            public Throwable getCause() {
              return cause;
            }
          };
        }
      }
      return count;
    } else
      return 0;
  }

  /**
   * Returns the remaining IV bytes and marks the IV as written, so it appears only once before the
   * output.
   */
  protected byte[] writeIV() {
    if (ivPos_ < ivLength_) {
      int count = ivLength_ - ivPos_;
      byte[] out = new byte[count];
      System.arraycopy(iv_, ivPos_, out, 0, count);
      ivPos_ += count;
      return out;
    } else
      return null;
  }

  protected int writeIV(byte[] output, int outputOffset) throws ShortBufferException {
    if (ivPos_ < ivLength_) {
      int count = ivLength_ - ivPos_;
      // The check is made before copying so that ivPos_ stays unchanged and the call can be
      // repeated with a larger buffer.
      if (outputOffset + count > output.length)
        throw new ShortBufferException();
      System.arraycopy(iv_, ivPos_, output, outputOffset, count);
      ivPos_ += count;
      return count;
    } else
      return 0;
  }

}
