/*
 * Checks XSec's XPath and XPath Filter 2.0 transform services, set up either from parameter specs
 * or from parameters read from a ds:Transform element. Each transform reads the same small
 * document as raw bytes and returns the selected nodes as a string. Helpers build a service, run
 * it, and build a ds:Transform element, either with the service's marshalled parameters or with
 * children given as text. Further cases check that missing, unknown or invalid parameter elements
 * are refused.
 */
package iaik.xml.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransformTest {

  /**
   * The attribute on p:keep shows that attributes stay with a kept element.
   */
  static final String DOC = "<doc xmlns:p=\"urn:p\"><p:keep a=\"1\">yes</p:keep><drop>no</drop></doc>";

  /**
   * Opening tag only; transformElement appends the children and the closing tag.
   */
  static final String TRANSFORM = "<ds:Transform xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">";

  /**
   * The anonymous subclass is needed because DOMCryptoContext's constructor is protected; all
   * tests share this one context.
   */
  static final DOMCryptoContext CONTEXT = new DOMCryptoContext() {
  };

  @BeforeClass
  public static void install() {
    DigestTest.install();
  }

  /**
   * Namespace awareness gives elements their namespace URIs and local names, which the XPath
   * element checks and WrapInputStreamTest rely on.
   */
  static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * A null spec leaves the service uninitialised so a test can call init with a Transform element
   * instead.
   */
  static TransformService service(String algorithm, TransformParameterSpec spec) throws Exception {
    TransformService service = TransformService.getInstance(algorithm, "DOM", Security.getProvider("XSec"));
    if (spec != null)
      service.init(spec);
    return service;
  }

  static String transform(TransformService service) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The document is reparsed from bytes on every call, so each run starts from the same input.
    service.transform(new OctetStreamData(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8))), CONTEXT, out);
    return out.toString(StandardCharsets.UTF_8);
  }

  // the transform element, with the parameters of service marshalled into it, or the given children
  static DOMStructure transformElement(TransformService service, String children) throws Exception {
    // With a null service the element holds only the given children.
    Element element = parse(TRANSFORM + children + "</ds:Transform>").getDocumentElement();
    if (service != null)
      service.marshalParams(new DOMStructure(element), CONTEXT);
    return new DOMStructure(element);
  }

  @Test
  public void xpathFromSpecAndFromItsMarshalledElement() throws Exception {
    // The prefix q is bound to urn:p, unlike the document's p, so matching goes by namespace URI;
    // the output still uses the document's own prefix.
    TransformService service = service(Transform.XPATH, new XPathFilterParameterSpec("ancestor-or-self::q:keep", Collections.singletonMap("q", "urn:p")));
    // The namespace declaration is pushed down onto p:keep because its parent doc is not in the
    // output, and the attribute a stays.
    String expected = "<p:keep xmlns:p=\"urn:p\" a=\"1\">yes</p:keep>";
    assertEquals(expected, transform(service));

    // No children are given, so the marshalled XPath element is the first child.
    DOMStructure element = transformElement(service, "");
    Element xpath = (Element) element.getNode().getFirstChild();
    assertEquals("XPath", xpath.getLocalName());
    assertEquals("http://www.w3.org/2000/09/xmldsig#", xpath.getNamespaceURI());
    assertEquals("ancestor-or-self::q:keep", xpath.getTextContent());
    TransformService read = service(Transform.XPATH, null);
    // A fresh service reads the parameters back from the element; the same output shows the
    // expression and its q binding survived marshalling.
    read.init(element, CONTEXT);
    assertEquals(expected, transform(read));
  }

  @Test
  public void xpathRefusesMissingOrUnmappedParameter() throws Exception {
    // An empty Transform has no XPath child and ds:Unknown is not one, so both must be refused.
    for (String children : new String[] { "", "<ds:Unknown/>" })
      try {
        service(Transform.XPATH, null).init(transformElement(null, children), CONTEXT);
        fail(children);
      } catch (InvalidAlgorithmParameterException expected) {
      }
  }

  @Test
  public void xpath2IntersectThenSubtract() throws Exception {
    // INTERSECT with /doc keeps the whole document, then SUBTRACT removes the drop element and its
    // text.
    XPathFilter2ParameterSpec spec = new XPathFilter2ParameterSpec(Arrays.asList(new XPathType("/doc", XPathType.Filter.INTERSECT),
        new XPathType("//drop", XPathType.Filter.SUBTRACT)));
    assertEquals("<doc xmlns:p=\"urn:p\"><p:keep a=\"1\">yes</p:keep></doc>", transform(service(Transform.XPATH2, spec)));
  }

  @Test
  public void xpath2UnionFromElement() throws Exception {
    // Unfinished on purpose: each use appends the Filter value, closing quote, expression and end
    // tag, in the Filter 2.0 default namespace.
    String filter2 = "<XPath xmlns=\"http://www.w3.org/2002/06/xmldsig-filter2\" Filter=\"";
    TransformService service = service(Transform.XPATH2, null);
    // Subtracting /doc removes every node, then the union adds the drop subtree back, so only drop
    // remains, carrying its in-scope xmlns:p declaration.
    service.init(transformElement(null, filter2 + "subtract\">/doc</XPath>" + filter2 + "union\">//drop</XPath>"), CONTEXT);
    assertEquals("<drop xmlns:p=\"urn:p\">no</drop>", transform(service));
    try {
      // xor is not a Filter 2.0 operation, so init refuses it even on a service already
      // initialised.
      service.init(transformElement(null, filter2 + "xor\">/doc</XPath>"), CONTEXT);
      fail();
    } catch (InvalidAlgorithmParameterException expected) {
    }
  }
}
