//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRDiModel extends MIRMappingModel {
    public void addTransformation(MIRTransformation transformation) {
        own("Transformation", transformation);
    }

    public Set<MIRTransformation> getTransformations() {
        return set("Transformation");
    }

    public void addOutputConnectionDataSet(MIRConnectionDataSet dataSet) {
        link("OutputConnectionDataSet", dataSet, "OutputOfDiModel");
    }

    public Set<MIRConnectionDataSet> getOutputConnectionDataSets() {
        return set("OutputConnectionDataSet");
    }

    public void addVariableConnectionDataSet(MIRConnectionDataSet dataSet) {
        link("VariableConnectionDataSet", dataSet, "VariableOfDiModel");
    }

    public MIRConnectionDataSet getVariableConnectionDataSet() {
        return one("VariableConnectionDataSet");
    }
}
