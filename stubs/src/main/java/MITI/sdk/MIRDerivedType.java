//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRDerivedType extends MIRConcreteType {
    public MIRDerivedType() {
    }

    public MIRDerivedType(MIRDerivedType o) {
        setFrom(o);
    }

    public void addDerivedFromConcreteType(MIRConcreteType type) {
        link("DerivedFromConcreteType", type, "DerivedType");
    }

    public MIRConcreteType getDerivedFromConcreteType() {
        return one("DerivedFromConcreteType");
    }

    public boolean isEqualTo(MIRType type) {
        return super.isEqualTo(type) && getDerivedFromConcreteType() == ((MIRDerivedType) type).getDerivedFromConcreteType();
    }
}
