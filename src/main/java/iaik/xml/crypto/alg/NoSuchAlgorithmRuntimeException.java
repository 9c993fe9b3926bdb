package iaik.xml.crypto.alg;

/**
 * Thrown by algorithm proxies when their delegate cannot be created at first use.
 */
public class NoSuchAlgorithmRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, because the CipherSpi methods that create the delegate late cannot declare
   * NoSuchAlgorithmException.
   */
  public NoSuchAlgorithmRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
