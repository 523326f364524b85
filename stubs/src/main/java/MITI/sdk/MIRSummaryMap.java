//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRSummaryMap extends MIRModelObject {
    public MIRSummaryMap() {
    }

    public MIRSummaryMap(MIRSummaryMap o) {
        setFrom(o);
    }

    public void addSourceFeature(MIRFeature feature) {
        link("SourceFeature", feature, "SourceOfSummaryMap");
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
        link("ControlFeature", feature, "ControlOfSummaryMap");
    }

    public Set<MIRFeature> getControlFeatures() {
        return set("ControlFeature");
    }

    public int getControlFeatureCount() {
        return getControlFeatures().size();
    }

    public boolean containsControlFeature(MIRFeature feature) {
        return getControlFeatures().contains(feature);
    }

    public void addDataControlFeature(MIRFeature feature) {
        link("DataControlFeature", feature, "DataControlOfSummaryMap");
    }

    public Set<MIRFeature> getDataControlFeatures() {
        return set("DataControlFeature");
    }

    public int getDataControlFeatureCount() {
        return getDataControlFeatures().size();
    }

    public boolean containsDataControlFeature(MIRFeature feature) {
        return getDataControlFeatures().contains(feature);
    }

    public void addMaskedFeature(MIRFeature feature) {
        link("MaskedFeature", feature, "MaskedOfSummaryMap");
    }

    public Set<MIRFeature> getMaskedFeatures() {
        return set("MaskedFeature");
    }

    public boolean containsMaskedFeature(MIRFeature feature) {
        return getMaskedFeatures().contains(feature);
    }

    public void addDestinationFeature(MIRFeature feature) {
        link("DestinationFeature", feature, "DestinationOfSummaryMap");
    }

    public MIRFeature getDestinationFeature() {
        return one("DestinationFeature");
    }

    public void removeDestinationFeature() {
        if (getDestinationFeature() != null) {
            unlink("DestinationFeature", getDestinationFeature(), "DestinationOfSummaryMap");
        }
    }

    public String getOperation() {
        return getString("operation");
    }

    public void setOperation(String operation) {
        setValue("operation", operation);
    }

    public String getControlOperation() {
        return getString("controlOperation");
    }

    public void setControlOperation(String controlOperation) {
        setValue("controlOperation", controlOperation);
    }

    public String getDecorations() {
        return getString("decorations");
    }

    public void setDecorations(String decorations) {
        setValue("decorations", decorations);
    }

    public String getExternalContentId() {
        return getString("externalContentId");
    }

    public void setExternalContentId(String externalContentId) {
        setValue("externalContentId", externalContentId);
    }

    public boolean getBulk() {
        return getBoolean("bulk");
    }

    public void setBulk(boolean bulk) {
        setValue("bulk", bulk);
    }

    public boolean getAggregated() {
        return getBoolean("aggregated");
    }

    public void setAggregated(boolean aggregated) {
        setValue("aggregated", aggregated);
    }
}
