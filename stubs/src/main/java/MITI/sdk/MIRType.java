//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRType extends MIRModelObject {
    public boolean isEqualTo(MIRType type) {
        return getClass() == type.getClass() && hasSameValues(type);
    }

    //Points everything that uses this type at the kept one, then deletes this type
    public void mergeInto(MIRType kept) {
        moveLinksTo(kept);
        delete();
    }
}
