//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRJoinRelationship extends MIRModelObject {
    //The left classifier owns the relationship
    public void addLeftClassifier(MIRClassifier classifier) {
        classifier.own("LeftOfJoinRelationship", this);
    }

    public MIRClassifier getLeftClassifier() {
        return getParent() instanceof MIRClassifier ? (MIRClassifier) getParent() : null;
    }

    public void addRightClassifier(MIRClassifier classifier) {
        link("RightClassifier", classifier, "RightOfJoinRelationship");
    }

    public MIRClassifier getRightClassifier() {
        return one("RightClassifier");
    }

    public byte getType() {
        return (byte) getInt("type");
    }

    public void setType(byte type) {
        setValue("type", type);
    }

    public String getCondition() {
        return getString("condition");
    }

    public void setCondition(String condition) {
        setValue("condition", condition);
    }

    public String getContexts() {
        return getString("contexts");
    }

    public void setContexts(String contexts) {
        setValue("contexts", contexts);
    }

    public void addJoinCondition(MIRJoinCondition joinCondition) {
        own("JoinCondition", joinCondition);
    }
}
