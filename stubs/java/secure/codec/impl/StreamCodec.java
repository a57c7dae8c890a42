// Stand-in for the outside codec of the protected IAP store assets; it holds no key and decodes nothing.
package secure.codec.impl;

public class StreamCodec {
}
