//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRMappingModel extends MIRModel {
    public void addStoreConnection(MIRStoreConnection connection) {
        own("StoreConnection", connection);
    }

    public Set<MIRStoreConnection> getStoreConnections() {
        return set("StoreConnection");
    }

    public MIRStoreConnection getStoreConnection(String name) {
        return named("StoreConnection", name);
    }
}
