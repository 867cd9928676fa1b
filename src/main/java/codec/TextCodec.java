package codec;

/**
 * The text codec of FileUtils (.asq assets) and GameSettings (stored values). No decoder is
 * written: each member returns the text unchanged, so plain text is read and stored as it is.
 */
public class TextCodec {
    public static String decode(String text) {
        return text;
    }

    /**
     * Like decode, this returns the text it is given, and null comes back as null.
     */
    public static String decodeAlt(String text) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
