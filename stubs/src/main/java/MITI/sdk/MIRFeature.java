//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRFeature extends MIRElement {
    public MIRClassifier getClassifier() {
        return getParent() instanceof MIRClassifier ? (MIRClassifier) getParent() : null;
    }

    public int getPosition() {
        return getInt("position");
    }

    public void setPosition(int position) {
        setValue("position", position);
    }

    public void setLineageOptions(int lineageOptions) {
        setValue("lineageOptions", lineageOptions);
    }

    public boolean hasLineageOption(int lineageOption) {
        return (getInt("lineageOptions") & lineageOption) != 0;
    }

    public void addType(MIRType type) {
        link("Type", type, "TypedFeature");
    }

    public MIRType getType() {
        return one("Type");
    }

    public Set<MIRFeatureMap> getDestinationOfFeatureMaps() {
        return set("DestinationOfFeatureMap");
    }

    public MIRFeatureMap getDestinationOfFeatureMap() {
        return one("DestinationOfFeatureMap");
    }

    public int getDestinationOfFeatureMapCount() {
        return getDestinationOfFeatureMaps().size();
    }

    public Set<MIRFeatureMap> getSourceOfFeatureMaps() {
        return set("SourceOfFeatureMap");
    }

    public Set<MIRSummaryMap> getDestinationOfSummaryMaps() {
        return set("DestinationOfSummaryMap");
    }

    public Set<MIRJoinCondition> getLeftOfJoinConditions() {
        return set("LeftOfJoinCondition");
    }

    public Set<MIRElementNamePart> getReferencedByElementNameParts() {
        return set("ReferencedByElementNamePart");
    }
}
