/*
 * Applies the XPath Filter 2.0 transform to a node set, keeping its parameters in two forms.
 * filterSpec carries the XPathType list used for filtering, and parameters caches matching
 * XPath2ParameterImpl objects. Either setter replaces the spec, and getAlgorithmParameters
 * rebuilds the cache from it after the spec setter has cleared it. transform takes its input nodes
 * from parsed octets or a node set, pairs each parameter's node with the spec's expressions, and
 * returns an XPathFilter2Sieve wrapped as DOMNodeSetData.
 */
package iaik.xml.crypto.alg.transform;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.spec.XPath2ParameterImpl;
import iaik.xml.filter.impl.dsig.XPathException;
import iaik.xml.filter.impl.dsig.XPathFilter2Sieve;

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
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

import org.w3c.dom.Node;

public class XPath2FilterTransformService extends TransformServiceImpl {
    
    private XPathFilter2ParameterSpec filterSpec;
    /**
     * Null means the list must be built again from filterSpec; otherwise getAlgorithmParameters
     * returns it as is.
     */
    private List parameters;
    

    /**
     * A spec of any other type fails here with a ClassCastException. The cached parameters list is
     * dropped, to be built again from the new spec.
     */
    protected void setParameterSpec(AlgorithmParameterSpec params) {
        this.filterSpec = (XPathFilter2ParameterSpec) params;
        this.parameters = null;
    }
    
    /**
     * Each element must be an XPath2ParameterImpl, else the cast failure becomes an
     * InvalidAlgorithmParameterException. Its filter name maps to an XPathType filter by exact,
     * case-sensitive match, so a parameter with filter "subtract" and path "//a" yields
     * XPathType("//a", SUBTRACT), while "Subtract" is rejected. The order of the list is kept.
     */
    protected void setParameterSpec(List params) throws InvalidAlgorithmParameterException {
        Iterator iterator = params.iterator();
        List xpaths = new ArrayList();
        
        while (iterator.hasNext()) {
            XPath2ParameterImpl param; 
            try {
                param = (XPath2ParameterImpl)iterator.next();
            } catch (ClassCastException e) {
                throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameter supplied for " + 
                                                    this.getClass().getName() + ".");
            }
            String xpath = param.getXpath();
            XPathType.Filter f;
            String filter = param.getFilter();
            if ("intersect".equals(filter)) {
                f = XPathType.Filter.INTERSECT;
            } else if ("subtract".equals(filter)) {
                f = XPathType.Filter.SUBTRACT;
            } else if ("union".equals(filter)) {
                f = XPathType.Filter.UNION;
            } else {
                throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameter supplied for " + 
                            getAlgorithm() + ". Filter must be one of 'intersect', 'subtract', 'union'");
            }
            xpaths.add(new XPathType(xpath, f));
        }
        filterSpec = new XPathFilter2ParameterSpec(xpaths);
        // The caller's list itself becomes the cache, so getAlgorithmParameters hands back that
        // same list.
        this.parameters = params;
    }
    
    public List getAlgorithmParameters() {
        if (parameters == null) {
            List xpaths = filterSpec.getXPathList();
            Iterator iterator = xpaths.iterator();
            parameters = new ArrayList(xpaths.size());
            while(iterator.hasNext()) {
                XPathType xpath = (XPathType) iterator.next();
                parameters.add(new XPath2ParameterImpl(xpath));
            }
        }
        return parameters;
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
            // Input that is neither octets nor a node set fails with a ClassCastException, not a
            // TransformException.
            throw new ClassCastException("The data type is not compatible with this " + 
                    this.getClass().getName() + ".");
        }
        List nodes = new ArrayList();
        // Collects each parameter's node in list order, so the nth node lines up with the nth
        // expression of filterSpec handed to the sieve.
        Iterator params = getAlgorithmParameters().iterator();
        while (params.hasNext()) {
            XPath2ParameterImpl xp = (XPath2ParameterImpl) params.next();
            Node n = xp.getNode();
            nodes.add(n);
        }
        
        XPathFilter2Sieve sieve;
        try {
            sieve = new XPathFilter2Sieve(iterator, filterSpec.getXPathList(), nodes, 
                    (DOMCryptoContext)context);
        } catch (XPathException e) {
            throw new TransformException (e);
        }
        return new DOMNodeSetData(sieve);
    }

}
