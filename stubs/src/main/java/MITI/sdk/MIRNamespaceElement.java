//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRNamespaceElement extends MIRElement {
    public MIRNamespace getNamespace() {
        return getParent() instanceof MIRNamespace ? (MIRNamespace) getParent() : null;
    }
}
