package iaik.xml.filter.impl.dsig;

/**
 * Thrown when an XPath expression of a filter cannot be compiled or evaluated.
 */
public class XPathException extends Exception {

  private static final long serialVersionUID = 1L;

  public XPathException(Throwable cause) {
    super(cause);
  }
}
