//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRStoreConnection extends MIRModelObject {
    public MIRStoreConnection() {
    }

    public MIRStoreConnection(MIRStoreConnection o) {
        setFrom(o);
    }

    public void addConnectionPackage(MIRConnectionPackage connectionPackage) {
        own("ConnectionPackage", connectionPackage);
    }

    public Set<MIRConnectionPackage> getConnectionPackages() {
        return set("ConnectionPackage");
    }

    public MIRConnectionPackage getConnectionPackage(String name) {
        return named("ConnectionPackage", name);
    }

    public void addConnectionNamespace(MIRConnectionNamespace connectionNamespace) {
        own("ConnectionNamespace", connectionNamespace);
    }

    public Set<MIRConnectionNamespace> getConnectionNamespaces() {
        return set("ConnectionNamespace");
    }

    public MIRConnectionNamespace getConnectionNamespace(String name) {
        return named("ConnectionNamespace", name);
    }

    public String getNativeType() {
        return getString("nativeType");
    }

    public void setNativeType(String nativeType) {
        setValue("nativeType", nativeType);
    }

    public void addSourceOfMappingModel(MIRMappingModel model) {
        link("SourceOfMappingModel", model, "SourceStoreConnection");
    }

    public MIRMappingModel getSourceOfMappingModel() {
        return one("SourceOfMappingModel");
    }

    public void addDestinationOfMappingModel(MIRMappingModel model) {
        link("DestinationOfMappingModel", model, "DestinationStoreConnection");
    }

    public MIRMappingModel getDestinationOfMappingModel() {
        return one("DestinationOfMappingModel");
    }
}
