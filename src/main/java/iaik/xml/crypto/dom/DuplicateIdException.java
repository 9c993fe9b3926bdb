/*
 * Signals an xs:ID value seen twice among unmarshalled elements; the message is fixed.
 */
package iaik.xml.crypto.dom;

import javax.xml.crypto.MarshalException;

public class DuplicateIdException extends MarshalException {

  private static final long serialVersionUID = -3602377891143928002L;

  /**
   * Both structures are accepted but ignored.
   */
  @SuppressWarnings("unused")
  DuplicateIdException(DOMStructure domStructure_, DOMStructure domStructure) {
    super(
        "Duplicate value of attribute with type xs:ID. The check only considers elements actually unmarshalled.");
  }

}
