//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

/**
 * Holds the operation, linked source, control and destination classifiers, and owned feature maps
 * and expression; getTransformation gives null for a non-transformation parent.
 */
public class MIRClassifierMap extends MIRModelObject {
    public MIRTransformation getTransformation() {
        return getParent() instanceof MIRTransformation ? (MIRTransformation) getParent() : null;
    }

    public String getOperation() {
        return getString("operation");
    }

    public void setOperation(String operation) {
        setValue("operation", operation);
    }

    public void addSourceClassifier(MIRClassifier classifier) {
        link("SourceClassifier", classifier, "SourceOfClassifierMap");
    }

    public Set<MIRClassifier> getSourceClassifiers() {
        return set("SourceClassifier");
    }

    public boolean containsSourceClassifier(MIRClassifier classifier) {
        return getSourceClassifiers().contains(classifier);
    }

    public void addControlClassifier(MIRClassifier classifier) {
        link("ControlClassifier", classifier, "ControlOfClassifierMap");
    }

    public void addDestinationClassifier(MIRClassifier classifier) {
        link("DestinationClassifier", classifier, "DestinationOfClassifierMap");
    }

    public MIRClassifier getDestinationClassifier() {
        return one("DestinationClassifier");
    }

    public void addFeatureMap(MIRFeatureMap featureMap) {
        own("FeatureMap", featureMap);
    }

    public void addExpression(MIRExpression expression) {
        own("Expression", expression);
    }

    public MIRExpression getExpression() {
        return one("Expression");
    }
}
