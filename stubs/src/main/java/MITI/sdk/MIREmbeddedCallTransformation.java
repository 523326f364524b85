//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIREmbeddedCallTransformation extends MIRTransformation {
    public void addTransformation(MIRTransformation transformation) {
        own("Transformation", transformation);
    }

    public Set<MIRTransformation> getTransformations() {
        return set("Transformation");
    }
}
