package iaik.xml.crypto;

import java.security.Provider;
import java.security.Security;

/**
 * Tells which ECC implementation is available.
 */
public class EccProviderAdapter {

  /**
   * The class of the first installed provider that offers <code>KeyFactory.EC</code>, or null.
   */
  public static final Class ECC_PROVIDER_CLASS;

  /**
   * The alternative ECC library is not part of this build.
   */
  public static final boolean USE_ECCELERATE = false;

  static {
    // Security.getProviders returns null, not an empty array, when no provider offers the key, so
    // index 0 exists whenever the array does.
    Provider[] providers = Security.getProviders("KeyFactory.EC");
    ECC_PROVIDER_CLASS = providers != null ? providers[0].getClass() : null;
  }
}
