//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.util.text;

/**
 * A message with a code and a level, logged as one line "LEVEL CODE text" to System.err.
 */
public class MessageLiteral {
    public enum MessageLevel { FATAL, ERROR, WARNING, INFO, DEBUG }

    private final String code;
    private final TextLiteralCollection.TextLiteral text;
    private final MessageLevel level;

    public MessageLiteral(String code, TextLiteralCollection.TextLiteral text, MessageLevel level) {
        this.code = code;
        this.text = text;
        this.level = level;
    }

    public void log(String[] arguments) {
        System.err.println(level + " " + code + " " + text.format(arguments));
    }

    public void log(Throwable e) {
        log(e, new String[0]);
    }

    public void log(Throwable e, String[] arguments) {
        System.err.println(level + " " + code + " " + text.format(arguments) + " (" + e + ")");
    }
}
