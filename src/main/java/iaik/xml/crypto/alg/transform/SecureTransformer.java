/*
 * Wraps a Xalan transformer so that a stylesheet cannot reach extension elements or functions.
 * Element checks answer false, while function checks and every extension call throw a
 * TransformerException naming the namespace and local name.
 */
package iaik.xml.crypto.alg.transform;

import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.functions.FuncExtFunction;

/**
 * Prohibits use of extension functions since they are insecure. During a Xalan transformation, any
 * extension functions that are encountered, raise an exception.
 */
final class SecureTransformer extends TransformerImpl {

  /**
   * Only the stylesheet of the given transformer is passed on to the new instance.
   */
  SecureTransformer(TransformerImpl aTransformer) throws TransformerConfigurationException {
    super(aTransformer.getStylesheet());
  }

  /**
   * Answers false instead of throwing, so a stylesheet that tests for an extension element carries
   * on as if it were absent.
   */
  public boolean elementAvailable(String namespaceUri, String name) throws TransformerException {
    return false;
  }

  public boolean functionAvailable(String namespaceUri, String name) throws TransformerException {
    throw new TransformerException("Extensions are insecure: " + namespaceUri + ":" + name);
  }

  public Object extFunction(String namespaceUri, String name, Vector args, Object methodKey)
      throws javax.xml.transform.TransformerException {
    throw new TransformerException("Extensions are insecure" + namespaceUri + ":" + name);
  }

  public Object extFunction(FuncExtFunction extFuncInvocation, Vector argVec)
      throws javax.xml.transform.TransformerException {
    throw new TransformerException(
        "Extensions are insecure " + extFuncInvocation.getNamespace() + ":" + extFuncInvocation.getFunctionName());
  }
}
