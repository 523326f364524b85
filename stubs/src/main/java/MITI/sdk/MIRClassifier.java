//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

/**
 * Holds owned features and the classifier's links to classifier maps, joins and importing
 * packages; getConnectionDataPackage gives null for any other parent.
 */
public class MIRClassifier extends MIRNamespaceElement {
    public void addFeature(MIRFeature feature) {
        own("Feature", feature);
    }

    public Set<MIRFeature> getFeatures() {
        return set("Feature");
    }

    public MIRFeature getFeature(String name) {
        return named("Feature", name);
    }

    public boolean containsFeature(MIRFeature feature) {
        return getFeatures().contains(feature);
    }

    public MIRConnectionDataPackage getConnectionDataPackage() {
        return getParent() instanceof MIRConnectionDataPackage ? (MIRConnectionDataPackage) getParent() : null;
    }

    public Set<MIRClassifierMap> getSourceOfClassifierMaps() {
        return set("SourceOfClassifierMap");
    }

    public int getSourceOfClassifierMapCount() {
        return getSourceOfClassifierMaps().size();
    }

    public int getControlOfClassifierMapCount() {
        return set("ControlOfClassifierMap").size();
    }

    public MIRClassifierMap getDestinationOfClassifierMap() {
        return one("DestinationOfClassifierMap");
    }

    public Set<MIRJoinRelationship> getLeftOfJoinRelationships() {
        return set("LeftOfJoinRelationship");
    }

    public int getImportedByPackageCount() {
        return set("ImportedByPackage").size();
    }
}
