//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRStructuralFeature extends MIRFeature {
    public String getInitialValue() {
        return getString("initialValue");
    }

    public void setInitialValue(String initialValue) {
        setValue("initialValue", initialValue);
    }
}
