/*
 * Wraps a Xalan transformer's compiled stylesheet in a subclass that refuses XSLT extensions:
 * element-available checks report false, while function-available checks and both
 * extension-function call paths throw TransformerException, which stops the transformation.
 */
package iaik.xml.crypto.alg.transform;

import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.functions.FuncExtFunction;

/**
 * This class implements the transformer which is used for applying
 * XSLT transformations in a secure way.
 */
final class SecTrans extends TransformerImpl
{
    SecTrans(TransformerImpl t)
      throws TransformerConfigurationException
    {
       // Only the stylesheet of t is passed on, so the new transformer is built around that same
       // compiled stylesheet.
       super(t.getStylesheet());
    }

    public boolean elementAvailable(String elemNS, String elemName)
       throws TransformerException
    {
       return false;
    }

    /**
     * Unlike elementAvailable, this throws instead of returning false, so a stylesheet that probes
     * for ns:f fails with a message naming ns:f.
     */
    public boolean functionAvailable(String funcNS, String funcName)
       throws TransformerException
    {
       throw new TransformerException("Extensions are insecure: " +
                                      funcNS + ":" + funcName);
    }

    public Object extFunction(String funcNS, String funcName, Vector argVec,
                              Object methodKey)
       throws TransformerException
    {
       throw new TransformerException("Extensions are insecure" +
                                      funcNS + ":" + funcName);
    }

    /**
     * This overload takes the namespace and name from the FuncExtFunction itself.
     */
    public Object extFunction(FuncExtFunction extFunction, Vector argVec)
      throws TransformerException
    {
      throw new TransformerException("Extensions are insecure " +
                                     extFunction.getNamespace() + ":" +
                                     extFunction.getFunctionName());
    }

}
