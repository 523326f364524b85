//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.messages.MIRModelBridge;

import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection.TextLiteral;

public class BLIB {
    public static final MessageLiteral DBG_DEBUG = new MessageLiteral(
            "BLIB_D0001", new TextLiteral("{0}"), MessageLiteral.MessageLevel.DEBUG);
    public static final MessageLiteral ERR_FILE_DIRECTORY_COLLISION = new MessageLiteral(
            "BLIB_E0002", new TextLiteral("Cannot add {2}: {0} already holds a {1} of that name"), MessageLiteral.MessageLevel.ERROR);
}
