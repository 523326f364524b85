//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.util.text;

public class TextLiteralCollection {
    /**
     * A text with {0}, {1}, ... places for its arguments.
     */
    public static class TextLiteral {
        private final String text;

        public TextLiteral(String text) {
            this.text = text;
        }

        //Places without an argument are left empty
        public String format(String[] arguments) {
            String formatted = text;
            for (int i = 0; i < arguments.length; i++) {
                formatted = formatted.replace("{" + i + "}", String.valueOf(arguments[i]));
            }
            return formatted.replaceAll("\\{\\d+\\}", "");
        }

        public String toString() {
            return text;
        }
    }
}
