//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRConnection extends MIRModelObject {
    public void addClientContent(MIRContent content) {
        link("ClientContent", content, "ClientOfConnection");
    }

    public void addSupplierStoreContent(MIRStoreContent content) {
        link("SupplierStoreContent", content, "SupplierOfConnection");
    }

    public MIRStoreContent getSupplierStoreContent() {
        return one("SupplierStoreContent");
    }

    public byte getUsage() {
        return (byte) getInt("usage");
    }

    public void setUsage(byte usage) {
        setValue("usage", usage);
    }
}
