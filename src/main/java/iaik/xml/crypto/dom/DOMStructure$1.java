/*
 * Declares an empty package-private class with no fields or methods.
 */
package iaik.xml.crypto.dom;

class DOMStructure$1 {
}
