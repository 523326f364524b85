//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRCallTransformation extends MIRTransformation {
    public void addInputConnectionDataSet(MIRConnectionDataSet dataSet) {
        link("InputConnectionDataSet", dataSet, "InputOfCallTransformation");
    }

    public Set<MIRConnectionDataSet> getInputConnectionDataSets() {
        return set("InputConnectionDataSet");
    }
}
