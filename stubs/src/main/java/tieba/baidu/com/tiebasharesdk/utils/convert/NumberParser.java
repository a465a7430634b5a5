/*
 * Stand-in for the share SDK's number parser (the SDK is not here): a float from text, or the
 * default when the text is null or not a number.
 */
package tieba.baidu.com.tiebasharesdk.utils.convert;

public class NumberParser {

    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
