//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRDataPackage extends MIRNamespace {
    public void addClassifier(MIRClassifier classifier) {
        own("Classifier", classifier);
    }

    public Set<MIRClassifier> getClassifiers() {
        return set("Classifier");
    }

    public void addImportedNamespaceElement(MIRNamespaceElement namespaceElement) {
        link("ImportedNamespaceElement", namespaceElement, "ImportedByPackage");
    }

    public Set<MIRNamespaceElement> getImportedNamespaceElements() {
        return set("ImportedNamespaceElement");
    }
}
