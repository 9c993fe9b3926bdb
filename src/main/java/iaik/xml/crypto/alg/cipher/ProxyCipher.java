package iaik.xml.crypto.alg.cipher;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.alg.NoSuchAlgorithmRuntimeException;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base class for redirection of ciphers to the delegation provider. Mode and padding are fixed by
 * {@link #getCipherName()}.
 */
public abstract class ProxyCipher extends CipherSpi {

  // the delegate cipher instance
  protected Cipher cipher_;

  /**
   * Creates the delegate, unless its instantiation is delayed to first use.
   * 
   * @exception NoSuchAlgorithmException
   *              if there is no delegation provider, or it fails to instantiate the cipher.
   */
  protected ProxyCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    // Created eagerly unless late instantiation is set; with it, a missing provider shows up at
    // init as NoSuchAlgorithmRuntimeException.
    if (!XSecProvider.lateAlgorithmProxyInstantiation())
      getInstanceUncaught();
  }

  /**
   * Rebuilds the delegate from the current provider list, so a provider removed since construction
   * is not found again.
   */
  protected void getInstanceUncaught() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    String name = getCipherName();
    // This proxy stands under the plain algorithm name itself, so there is no fall back to the
    // default provider order.
    Provider provider = XSecProvider.getDelegationProvider("Cipher." + name, null);
    if (provider == null)
      throw new NoSuchAlgorithmException("No delegation provider for " + name + ".");
    // Passing the Provider object binds the delegate to that provider instead of the default
    // provider order.
    cipher_ = Cipher.getInstance(name, provider);
  }

  /**
   * Creates the delegate when it is missing.
   */
  protected void getInstance(int opmode) {
    if (cipher_ == null) {
      try {
        getInstanceUncaught();
      } catch (GeneralSecurityException gse) {
        // Wrapped unchecked, because engineInit may only declare InvalidKeyException.
        throw new NoSuchAlgorithmRuntimeException("Delegation provider not registered, any more.", gse);
      }
    }
  }

  /**
   * @return the transformation of the delegate, for example "AES/ECB/NoPadding".
   */
  protected abstract String getCipherName();

  /**
   * Mode and padding come from getCipherName alone; any attempt to change them fails.
   */
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    throw new NoSuchAlgorithmException("The mode is fixed: " + getCipherName() + ".");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    throw new NoSuchPaddingException("The padding is fixed: " + getCipherName() + ".");
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    if (cipher_ == null)
      getInstance(opmode);
    cipher_.init(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (cipher_ == null)
      getInstance(opmode);
    cipher_.init(opmode, key, params, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (cipher_ == null)
      getInstance(opmode);
    cipher_.init(opmode, key, params, random);
  }

  /**
   * The JCA Cipher calls update and doFinal only after a successful init, by which time cipher_ is
   * set.
   */
  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    return cipher_.update(input, inputOffset, inputLen);
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
    return cipher_.update(input, inputOffset, inputLen, output, outputOffset);
  }

  /**
   * The JCA hands a <code>doFinal()</code> without input on as a null input.
   */
  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
    return input == null ? cipher_.doFinal() : cipher_.doFinal(input, inputOffset, inputLen);
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    return input == null ? cipher_.doFinal(output, outputOffset) : cipher_.doFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  protected int engineGetBlockSize() {
    return cipher_.getBlockSize();
  }

  protected int engineGetOutputSize(int inputLen) {
    return cipher_.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV() {
    return cipher_.getIV();
  }

  protected AlgorithmParameters engineGetParameters() {
    return cipher_.getParameters();
  }
}
