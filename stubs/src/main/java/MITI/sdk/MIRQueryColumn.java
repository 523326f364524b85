//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRQueryColumn extends MIRStructuralFeature {
    public void addQueryGroupBy(MIRFeature queryGroupBy) {
        link("QueryGroupBy", queryGroupBy, "GroupedQueryColumn");
    }

    public MIRFeature getQueryGroupBy() {
        return one("QueryGroupBy");
    }
}
