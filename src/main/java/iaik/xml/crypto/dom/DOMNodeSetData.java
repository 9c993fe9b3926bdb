package iaik.xml.crypto.dom;

import java.util.Iterator;

import javax.xml.crypto.NodeSetData;

/**
 * DOM implementation of the NodeSetData interface as required by XMLCryptoSign.
 * 
 */
public class DOMNodeSetData implements NodeSetData {

    /**
     * Iterator over in the constructor passed NodeSet.
     */
    protected Iterator iterator_;

    /**
     * Create a new DOMNodeSetData object with the given iterator.
     * 
     * @param iterator an iterator over the node set. Can not be <code>null</code>.
     * @throws NullPointerException if the iterator is <code>null</code>.
     */
    public DOMNodeSetData(Iterator iterator) {
        // The iterator is required because iterator() hands it out without any check.
        if (iterator == null) {
            throw new NullPointerException("Argument 'iterator' can not be null.");
        }
        iterator_ = iterator;
    }

    /**
     * Returns the iterator over the node set.
     * 
     * @return an iterator over org.w3c.dom.Node objects
     */
    public Iterator iterator() {
        // The same iterator instance is returned on every call, so all callers share one
        // traversal. Once it is exhausted it stays exhausted.
        return iterator_;
    }

}
