//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRFeatureMap extends MIRModelObject {
    public MIRClassifierMap getClassifierMap() {
        return getParent() instanceof MIRClassifierMap ? (MIRClassifierMap) getParent() : null;
    }

    public String getOperation() {
        return getString("operation");
    }

    public void setOperation(String operation) {
        setValue("operation", operation);
    }

    public boolean getBulk() {
        return getBoolean("bulk");
    }

    public void setBulk(boolean bulk) {
        setValue("bulk", bulk);
    }

    public void addExpression(MIRExpression expression) {
        own("Expression", expression);
    }

    public MIRExpression getExpression() {
        return one("Expression");
    }

    public void addSourceFeature(MIRFeature feature) {
        link("SourceFeature", feature, "SourceOfFeatureMap");
    }

    public Set<MIRFeature> getSourceFeatures() {
        return set("SourceFeature");
    }

    public int getSourceFeatureCount() {
        return getSourceFeatures().size();
    }

    public boolean containsSourceFeature(MIRFeature feature) {
        return getSourceFeatures().contains(feature);
    }

    public void addControlFeature(MIRFeature feature) {
        link("ControlFeature", feature, "ControlOfFeatureMap");
    }

    public Set<MIRFeature> getControlFeatures() {
        return set("ControlFeature");
    }

    public int getControlFeatureCount() {
        return getControlFeatures().size();
    }

    public void removeControlFeature(MIRFeature feature) {
        unlink("ControlFeature", feature, "ControlOfFeatureMap");
    }

    public void addDestinationFeature(MIRFeature feature) {
        link("DestinationFeature", feature, "DestinationOfFeatureMap");
    }

    public MIRFeature getDestinationFeature() {
        return one("DestinationFeature");
    }
}
