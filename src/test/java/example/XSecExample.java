/*
 * Shows the XSec provider from a caller's side: it registers XSec and Bouncy Castle, then digests
 * a small XML document by its URI algorithm name, encrypts and decrypts text with Camellia, and
 * wraps and unwraps an AES key. It then filters the same document with the XPath and XPath Filter
 * 2.0 transforms and parses a prefixed fragment in the namespace context of an existing node. Each
 * step prints its result to standard output. The digest, cipher and transform lookups name the
 * XSec provider explicitly, while the key generators come from any installed provider.
 */
package example;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.filter.impl.enc.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;

/**
 * Uses the library as a caller would: installs the providers, then works through the JCA and
 * javax.xml.crypto.
 */
public class XSecExample {

  /**
   * Has no whitespace between elements, so the document element's first child is the p:keep
   * element that the fragment step uses as its context.
   */
  static final String DOC = "<doc xmlns:p=\"urn:p\"><p:keep>yes</p:keep><drop>no</drop></doc>";

  public static void main(String[] args) throws Exception {
    Security.addProvider(new XSecProvider());
    // Bouncy Castle is installed next to XSec because XSec looks some algorithms up in other
    // providers; its digest tests show RIPEMD160 failing once Bouncy Castle is removed.
    Security.addProvider(new BouncyCastleProvider());
    // Holding the provider object makes each later getInstance use XSec rather than the first
    // installed provider that offers the same name.
    Provider xsec = Security.getProvider("XSec");

    // XSec registers digests under their XML algorithm URIs, so this URI yields the same bytes as
    // plain SHA-256.
    byte[] digest = MessageDigest.getInstance("http://www.w3.org/2001/04/xmlenc#sha256", xsec).digest(DOC.getBytes(StandardCharsets.UTF_8));
    System.out.println("SHA-256 of the document: " + HexFormat.of().formatHex(digest));

    // No init call, so the key size is the generator's default.
    SecretKey key = KeyGenerator.getInstance("Camellia").generateKey();
    Cipher camellia = Cipher.getInstance("Camellia", xsec);
    // No IV is given, so the cipher makes one and writes it as the first 16 bytes of the output,
    // as the printed length below reflects.
    camellia.init(Cipher.ENCRYPT_MODE, key);
    byte[] encrypted = camellia.doFinal("A short secret text.".getBytes(StandardCharsets.UTF_8));
    System.out.println("Camellia: " + encrypted.length + " bytes, the 16-byte IV first");
    // Decrypt mode is also given no IV; the cipher reads it back from the first 16 bytes of the
    // input.
    camellia.init(Cipher.DECRYPT_MODE, key);
    System.out.println("Camellia decrypted: " + new String(camellia.doFinal(encrypted), StandardCharsets.UTF_8));

    KeyGenerator aes = KeyGenerator.getInstance("AES");
    aes.init(128);
    SecretKey contentKey = aes.generateKey();
    // Key wrap is deterministic, so the same Camellia key and AES key always give the same wrapped
    // bytes, which match Bouncy Castle's CamelliaWrap.
    Cipher wrap = Cipher.getInstance("CamelliaWrap", xsec);
    wrap.init(Cipher.WRAP_MODE, key);
    byte[] wrapped = wrap.wrap(contentKey);
    wrap.init(Cipher.UNWRAP_MODE, key);
    // Unwrapping needs the algorithm name and key type to rebuild a Key object from the recovered
    // bytes.
    Key unwrapped = wrap.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    System.out.println("CamelliaWrap: " + HexFormat.of().formatHex(wrapped) + ", unwrapped back: " + unwrapped.equals(contentKey));

    // The anonymous subclass is needed because DOMCryptoContext's constructor is protected.
    DOMCryptoContext context = new DOMCryptoContext() {
    };
    TransformService xpath = TransformService.getInstance(Transform.XPATH, "DOM", xsec);
    // The prefix map binds p for the expression; every node whose ancestor-or-self is p:keep
    // stays, so the output is the p:keep element with its text and a pushed-down xmlns:p
    // declaration.
    xpath.init(new XPathFilterParameterSpec("ancestor-or-self::p:keep", Map.of("p", "urn:p")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The transform takes raw bytes as OctetStreamData and parses them itself before filtering.
    xpath.transform(new OctetStreamData(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8))), context, out);
    System.out.println("XPath: " + out.toString(StandardCharsets.UTF_8));

    TransformService xpath2 = TransformService.getInstance(Transform.XPATH2, "DOM", xsec);
    // A lone SUBTRACT removes the drop element and its text from the whole document, leaving doc
    // with only p:keep inside.
    xpath2.init(new XPathFilter2ParameterSpec(List.of(new XPathType("//drop", XPathType.Filter.SUBTRACT))));
    // Without the reset the second print would also hold the first transform's output.
    out.reset();
    xpath2.transform(new OctetStreamData(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8))), context, out);
    System.out.println("XPath Filter 2.0: " + out.toString(StandardCharsets.UTF_8));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required so the p prefix in the document and fragment resolves to
    // urn:p.
    factory.setNamespaceAware(true);
    Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)));
    byte[] fragment = "<p:keep>fragment</p:keep>".getBytes(StandardCharsets.UTF_8);
    // The fragment uses the p prefix without declaring it; WrapInputStream wraps it with the
    // namespace context of the given node, here p:keep, so it parses as one document.
    Document wrappedFragment = factory.newDocumentBuilder().parse(new WrapInputStream(new ByteArrayInputStream(fragment), document.getDocumentElement().getFirstChild()));
    Transformer printer = TransformerFactory.newInstance().newTransformer();
    // Leaves out the XML declaration so only the wrapped element is printed.
    printer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter printed = new StringWriter();
    printer.transform(new DOMSource(wrappedFragment), new StreamResult(printed));
    System.out.println("WrapInputStream: " + printed);
  }
}
