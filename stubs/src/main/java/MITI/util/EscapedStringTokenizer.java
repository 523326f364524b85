//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.util;

public class EscapedStringTokenizer {
    //The text with the escape character put before every c and every escape character
    public static String escapeChar(String text, char c, char escape) {
        StringBuilder escaped = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch == c || ch == escape) {
                escaped.append(escape);
            }
            escaped.append(ch);
        }
        return escaped.toString();
    }
}
