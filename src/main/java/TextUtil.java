import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : TextUtil
//
// Text helpers for the forms
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class TextUtil {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // split(String, String)
    // Params      : The delimiter and the text to split
    //
    // Returns a Vector of the pieces between the delimiters, empty pieces included
    public static Vector split(String delimiter, String text) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        // The delimiter must not be empty, or the loop never ends. For example, split(",",
        // "a,,b,") gives "a", "", "b", "", and empty text gives one empty piece.
        while ((end = text.indexOf(delimiter, start)) >= 0) {
            pieces.addElement(text.substring(start, end));
            start = end + delimiter.length();
        }
        pieces.addElement(text.substring(start));
        return pieces;
    }
}
