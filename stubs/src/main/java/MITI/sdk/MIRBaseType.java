//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRBaseType extends MIRConcreteType {
    public MIRBaseType() {
    }

    public MIRBaseType(MIRBaseType o) {
        setFrom(o);
    }
}
