//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRNamespace extends MIRNamespaceElement {
    public void addNamespaceElement(MIRNamespaceElement namespaceElement) {
        own("NamespaceElement", namespaceElement);
    }

    public Set<MIRNamespaceElement> getNamespaceElements() {
        return set("NamespaceElement");
    }

    public MIRNamespaceElement getNamespaceElement(String name) {
        return named("NamespaceElement", name);
    }
}
