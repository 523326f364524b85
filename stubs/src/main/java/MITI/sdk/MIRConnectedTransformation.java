//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRConnectedTransformation extends MIRTransformation {
    public void addConnectionDataSet(MIRConnectionDataSet dataSet) {
        link("ConnectionDataSet", dataSet, "ConnectedTransformation");
    }

    public Set<MIRConnectionDataSet> getConnectionDataSets() {
        return set("ConnectionDataSet");
    }

    public boolean getUserDefinedQuery() {
        return getBoolean("userDefinedQuery");
    }

    public void setUserDefinedQuery(boolean userDefinedQuery) {
        setValue("userDefinedQuery", userDefinedQuery);
    }
}
