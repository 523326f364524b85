//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRSqlQuery extends MIRTransformation {
    public void addOutputTransformationDataSet(MIRTransformationDataSet dataSet) {
        own("OutputTransformationDataSet", dataSet);
    }

    public Set<MIRTransformationDataSet> getOutputTransformationDataSets() {
        return set("OutputTransformationDataSet");
    }

    public void addSubSqlQuery(MIRSqlQuery query) {
        own("SubSqlQuery", query);
    }

    public Set<MIRSqlQuery> getSubSqlQueries() {
        return set("SubSqlQuery");
    }
}
