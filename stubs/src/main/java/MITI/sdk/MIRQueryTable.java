//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRQueryTable extends MIRTransformationDataSet {
    public void addQueryGroupBy(MIRFeature queryGroupBy) {
        link("QueryGroupBy", queryGroupBy, "GroupedQueryTable");
    }

    public MIRFeature getQueryGroupBy() {
        return one("QueryGroupBy");
    }

    public void addInputOfEmbeddedTransformation(MIRTransformation transformation) {
        link("InputOfEmbeddedTransformation", transformation, "EmbeddedInput");
    }

    public MIRTransformation getInputOfEmbeddedTransformation() {
        return one("InputOfEmbeddedTransformation");
    }

    public void addOutputOfEmbeddedTransformation(MIRTransformation transformation) {
        link("OutputOfEmbeddedTransformation", transformation, "EmbeddedOutput");
    }

    public MIRTransformation getOutputOfEmbeddedTransformation() {
        return one("OutputOfEmbeddedTransformation");
    }
}
