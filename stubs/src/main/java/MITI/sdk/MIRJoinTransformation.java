//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRJoinTransformation extends MIRTransformation {
    public void addLeftTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("LeftTransformationDataSet", dataSet);
    }

    public MIRTransformationDataSet getLeftTransformationDataSet() {
        return one("LeftTransformationDataSet");
    }

    public void addRightTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("RightTransformationDataSet", dataSet);
    }

    public MIRTransformationDataSet getRightTransformationDataSet() {
        return one("RightTransformationDataSet");
    }

    public byte getType() {
        return (byte) getInt("type");
    }

    public void setType(byte type) {
        setValue("type", type);
    }
}
