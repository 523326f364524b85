//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRTransformation extends MIRElement {
    public void addClassifierMap(MIRClassifierMap classifierMap) {
        own("ClassifierMap", classifierMap);
    }

    public Set<MIRClassifierMap> getClassifierMaps() {
        return set("ClassifierMap");
    }

    public void addTransformationDataSet(MIRTransformationDataSet transformationDataSet) {
        own("TransformationDataSet", transformationDataSet);
    }
}
