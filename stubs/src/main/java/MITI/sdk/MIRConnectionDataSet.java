//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRConnectionDataSet extends MIRClassifier {
    public MIRConnectedTransformation getConnectedTransformation() {
        return one("ConnectedTransformation");
    }
}
