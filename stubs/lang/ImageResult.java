// Stand-in for Kotlin's ObjectRef holder, here holding a downloaded bitmap.
package lang;

public final class ImageResult {
    public Object bitmap;
}
