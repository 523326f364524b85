//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRConnectionPackage extends MIRConnectionDataPackage {
    public MIRConnectionPackage() {
    }

    public MIRConnectionPackage(MIRConnectionPackage o) {
        setFrom(o);
    }
}
