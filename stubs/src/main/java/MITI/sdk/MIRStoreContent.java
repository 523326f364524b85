//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRStoreContent extends MIRContent {
    public String getNativeType() {
        return getString("nativeType");
    }

    public void setNativeType(String nativeType) {
        setValue("nativeType", nativeType);
    }
}
