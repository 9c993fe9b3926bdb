/*
 * Applies the single-expression XPath filtering transform to a node set. filterSpec holds the
 * expression and namespace map, and parameter is an XPathParameterImpl view of it. The spec setter
 * clears parameter, the list setter sets it directly, and getAlgorithmParameters makes it lazily.
 * transform takes input nodes from parsed octets or a node set and returns an XPathSieve wrapped
 * as DOMNodeSetData; the sieve is built from the expression, the namespace map and the parameter's
 * node.
 */
package iaik.xml.crypto.alg.transform;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.spec.XPathParameterImpl;
import iaik.xml.filter.impl.dsig.XPathException;
import iaik.xml.filter.impl.dsig.XPathSieve;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

import org.w3c.dom.Node;

public class XPathTransformService extends TransformServiceImpl {

    XPathFilterParameterSpec filterSpec;
    XPathParameterImpl parameter;
    
    /**
     * A null spec is rejected. A spec of the wrong type fails on the cast with a
     * ClassCastException. A parameter object from an earlier init is dropped.
     */
    protected void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params == null) {
            throw new InvalidAlgorithmParameterException("Transform " + this.getAlgorithm() + 
                    " requires parameters.");
        }
        this.filterSpec = (XPathFilterParameterSpec) params;
        this.parameter = null;
    }
    
    /**
     * Accepts exactly one element, and only of type XPathParameterImpl. An empty list is reported
     * as missing parameters, while two elements or one element of another type are reported as
     * unsupported. The spec is then built from the parameter's expression.
     */
    protected void setParameterSpec(List params) throws InvalidAlgorithmParameterException {
        if (params.size() == 1 && params.get(0) instanceof XPathParameterImpl) {
            parameter = (XPathParameterImpl) params.get(0);
            this.filterSpec = new XPathFilterParameterSpec(parameter.getXpath());

        } else if (params.size() == 0) {
            throw new InvalidAlgorithmParameterException("Transform " + this.getAlgorithm() + 
                    " requires parameters.");
        } else {
            throw new InvalidAlgorithmParameterException(
                    "AlgorithmParameters not supported by CanonicalizationMethod " + 
                    this.getAlgorithm() + ".");
        }
    }
    
    /**
     * The parameter object is made once from the spec and kept, but each call returns a new
     * one-element list around it.
     */
    public List getAlgorithmParameters() {
        if (parameter == null) {
            parameter = new XPathParameterImpl(filterSpec.getXPath(), filterSpec.getNamespaceMap());
        }
        List result = new ArrayList(1);
        result.add(parameter);
        return result;
    }
    
    public AlgorithmParameterSpec getParameterSpec() {
        return filterSpec;
    }

    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
        Iterator iterator;
        if (data instanceof OctetStreamData) {
            iterator = parse((OctetStreamData) data, context);
        } else if (data instanceof NodeSetData) {
            iterator = ((NodeSetData) data).iterator();
        } else {
            throw new ClassCastException("The data type is not compatible with this " + 
                    this.getClass().getName() + ".");
        }
        // The node is null when no parameter object exists yet, as right after the spec setter.
        // Once getAlgorithmParameters has run, the node of the object it made is passed instead.
        Node node = (parameter != null)? parameter.getNode() : null;
        XPathSieve sieve;
        try {
            sieve = new XPathSieve(iterator, filterSpec.getXPath(), node, 
                    filterSpec.getNamespaceMap(), (DOMCryptoContext) context);
        } catch (XPathException e) {
            // XPath failures while building the sieve surface as a TransformException.
            throw new TransformException (e);
        }
        return new DOMNodeSetData(sieve);
    }

}
