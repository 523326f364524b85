//Part of the stand-in for the MIR SDK: a plain stand-in that does nothing; the lineage engine it replaces is out of reach.
package MITI.lineage.links;

import MITI.sdk.MIRModel;

public class ModelLineageAugmenter {
    public ModelLineageAugmenter(MIRModel model) {
    }
}
