//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRLookupTransformation extends MIRConnectedTransformation {
    public void addControlTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("ControlTransformationDataSet", dataSet);
    }

    public MIRTransformationDataSet getControlTransformationDataSet() {
        return one("ControlTransformationDataSet");
    }

    public void addDataTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("DataTransformationDataSet", dataSet);
    }

    public MIRTransformationDataSet getDataTransformationDataSet() {
        return one("DataTransformationDataSet");
    }

    public void addOutputTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("OutputTransformationDataSet", dataSet);
    }

    public MIRTransformationDataSet getOutputTransformationDataSet() {
        return one("OutputTransformationDataSet");
    }
}
