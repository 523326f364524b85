//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRJoinCondition extends MIRModelObject {
    public void addLeftFeature(MIRFeature feature) {
        link("LeftFeature", feature, "LeftOfJoinCondition");
    }

    public MIRFeature getLeftFeature() {
        return one("LeftFeature");
    }

    public void addRightFeature(MIRFeature feature) {
        link("RightFeature", feature, "RightOfJoinCondition");
    }

    public MIRFeature getRightFeature() {
        return one("RightFeature");
    }

    public MIRJoinRelationship getJoinRelationship() {
        return getParent() instanceof MIRJoinRelationship ? (MIRJoinRelationship) getParent() : null;
    }
}
