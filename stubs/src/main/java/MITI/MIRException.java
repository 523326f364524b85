//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI;

public class MIRException extends Exception {
    public MIRException(String message) {
        super(message);
    }
}
