/*
 * Produces a byte stream that encloses another stream's content between a <Dummy> start tag and a
 * </Dummy> end tag, so the content can be parsed as one element that carries the namespace
 * declarations in scope at a DOM context node. The constructor builds the start tag, then chains
 * start tag, original stream and end tag in a SequenceInputStream. Every InputStream method
 * forwards to that sequence, so reads move through the three parts in order.
 */
package iaik.xml.filter.impl.enc;

import iaik.xml.crypto.utils.DOMUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a stream into a surrounding &lt;Dummy&gt; element that carries the namespace
 * declarations in scope at the given context node.
 */

public class WrapInputStream extends InputStream
{
  private InputStream sequence;
  
  public WrapInputStream (InputStream original, Node ns_context) {
    StringBuffer start = new StringBuffer();
    start.append("<Dummy");
    
    // Without an element context (null or another node type), the start tag is plain "<Dummy>"
    // with no declarations.
    if ((ns_context != null) &&
        (ns_context.getNodeType() == Node.ELEMENT_NODE))
    {
      Map extra_ns_map = DOMUtils.getInScopeNSDecls((Element) ns_context);
      Set entrys = extra_ns_map.entrySet();
      Iterator iter = entrys.iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String prefix = (String) entry.getKey();
        String uri = (String) entry.getValue();
        
        // An empty prefix means the default namespace, giving xmlns="uri"; a prefix "ds" gives
        // xmlns:ds="uri".
        String attr = ("".equals(prefix)) ? " xmlns=\"": " xmlns:" + prefix + "=\"";
        start.append(attr);
        // Ampersands, less-than signs and quotes in the URI are escaped for the attribute value.
        start.append(uri.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
        start.append("\"");
      }
    }
    
    start.append('>');
    Vector sequences = new Vector(3);
    try {
      // Both tags are encoded as UTF-8, while the wrapped stream's bytes pass through unchanged.
      sequences.add (new ByteArrayInputStream(start.toString().getBytes("UTF8")));
      sequences.add (original);
      sequences.add (new ByteArrayInputStream("</Dummy>".getBytes("UTF8")));
    } catch (UnsupportedEncodingException ex) {
      // The checked exception is rethrown unchecked, keeping only its message.
      throw new RuntimeException (ex.getMessage());
    }
    
    // Each part is read until exhausted before the next one begins, and closing the sequence also
    // closes the original stream.
    sequence = new SequenceInputStream(sequences.elements());
  }
  
  public int read () throws java.io.IOException {
    return sequence.read();
  }
  
  public int available () throws java.io.IOException {
    return sequence.available ();
  }
  
  public void close() throws java.io.IOException {
    sequence.close ();
  }
  
  public synchronized void mark (int param) {
    sequence.mark (param);
  }
  
  public boolean markSupported () {
    return sequence.markSupported ();
  }
  
  public int read (byte[] buffer, int offset, int length) throws java.io.IOException {
    return sequence.read (buffer, offset, length);
  }
  
  public int read (byte[] buffer) throws java.io.IOException {
    return sequence.read (buffer);
  }
  
  public synchronized void reset() throws java.io.IOException {
    sequence.reset ();
  }
  
  public long skip(long param) throws java.io.IOException {
    return sequence.skip (param);
  }
  
}
