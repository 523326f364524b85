//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRConnectionNamespace extends MIRConnectionDataPackage {
    public MIRConnectionNamespace() {
    }

    public MIRConnectionNamespace(MIRConnectionNamespace o) {
        setFrom(o);
    }
}
