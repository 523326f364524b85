//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRQueryJoin extends MIRFeature {
    public void addLeftQueryTable(MIRQueryTable queryTable) {
        link("LeftQueryTable", queryTable, "LeftOfQueryJoin");
    }

    public MIRQueryTable getLeftQueryTable() {
        return one("LeftQueryTable");
    }

    public void addRightQueryTable(MIRQueryTable queryTable) {
        link("RightQueryTable", queryTable, "RightOfQueryJoin");
    }

    public MIRQueryTable getRightQueryTable() {
        return one("RightQueryTable");
    }

    public byte getJoinType() {
        return (byte) getInt("joinType");
    }

    public void setJoinType(byte joinType) {
        setValue("joinType", joinType);
    }
}
