//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRContent extends MIRFolderContent {
    public void addModel(MIRModel model) {
        link("Model", model, "Content");
    }

    public MIRModel getModel() {
        return one("Model");
    }

    public Set<MIRConnection> getClientOfConnections() {
        return set("ClientOfConnection");
    }

    public MIRConnection getClientOfConnection(String name) {
        return named("ClientOfConnection", name);
    }

    public Set<MIRConnection> getSupplierOfConnections() {
        return set("SupplierOfConnection");
    }
}
