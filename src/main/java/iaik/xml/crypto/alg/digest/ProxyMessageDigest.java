package iaik.xml.crypto.alg.digest;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.alg.NoSuchAlgorithmRuntimeException;

import java.nio.ByteBuffer;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

/**
 * Base class for redirection of message digests to the provider instantiated according to the dispatcher.
 */
public abstract class ProxyMessageDigest extends MessageDigestSpi {

  // the delegate message digest instance
  protected MessageDigest digest_;

  /**
   * Creates a new instance of ProxyMessageDigest
   * 
   * @exception NoSuchAlgorithmException
   *              if it fails to instantiate a MessageDigest of the requested type.
   * @throws NoSuchProviderException
   *              if the delegation provider is not registered.
   */
  protected ProxyMessageDigest() throws NoSuchAlgorithmException, NoSuchProviderException {
    // Unless instantiation is delayed, the delegate is created here and any lookup failure
    // surfaces as a checked exception from the constructor.
    if (!XSecProvider.lateAlgorithmProxyInstantiation())
      getInstanceUncaught(null);
  }

  /**
   * @param requestor
   *          the purpose used to select the delegation provider
   */
  protected void getInstanceUncaught(XSecProvider.Purpose requestor) throws NoSuchAlgorithmException, NoSuchProviderException {
    String name = getMessageDigestName();
    // The provider key has the form "MessageDigest." followed by the name, for example
    // "MessageDigest.SHA256".
    Provider provider = XSecProvider.getDelegationProvider("MessageDigest." + name, requestor);
    if (provider != null)
      try {
        digest_ = MessageDigest.getInstance(name, provider);
      } catch (NoSuchMethodError nsme) {
        digest_ = MessageDigest.getInstance(name, provider.getName());
      }
    // Without a delegation provider, the default provider order is used.
    if (digest_ == null)
      digest_ = MessageDigest.getInstance(name);
  }

  /**
   * @param requestor
   *          the purpose used to select the delegation provider
   */
  protected void getInstance(XSecProvider.Purpose requestor) {
    // Once the delegate exists it is kept, so later purposes never select another provider.
    if (digest_ != null) {
      return;
    } else {
      try {
        // Checked lookup failures become runtime exceptions here, because the engine methods
        // cannot declare them.
        getInstanceUncaught(requestor);
      } catch (NoSuchProviderException nspe) {
        throw new NoSuchAlgorithmRuntimeException("Delegation provider not registered, any more.", nspe);
      } catch (NoSuchAlgorithmException nsae) {
        throw new NoSuchAlgorithmRuntimeException("Delegation provider not registered, any more.", nsae);
      }
    }
  }

  protected abstract String getMessageDigestName();

  /**
   * Every engine method creates the delegate on first use when instantiation was deferred.
   */
  protected void engineReset() {
    if (digest_ == null)
      getInstance(null);
    digest_.reset();
  }

  protected byte[] engineDigest() {
    if (digest_ == null)
      getInstance(null);
    return digest_.digest();
  }

  protected void engineUpdate(byte input) {
    if (digest_ == null)
      getInstance(null);
    digest_.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    if (digest_ == null)
      getInstance(null);
    digest_.update(input, offset, len);
  }

  protected void engineUpdate(ByteBuffer input) {
    if (digest_ == null)
      getInstance(null);
    digest_.update(input);
  }

  protected int engineDigest(byte[] buffer, int offset, int len) throws DigestException {
    if (digest_ == null)
      getInstance(null);
    return digest_.digest(buffer, offset, len);
  }

  protected int engineGetDigestLength() {
    if (digest_ == null)
      getInstance(null);
    return digest_.getDigestLength();
  }
}
