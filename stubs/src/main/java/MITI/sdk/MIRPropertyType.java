//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRPropertyType extends MIRModelObject {
    public short getTargetElementType() {
        return (short) getInt("targetElementType");
    }

    public void setTargetElementType(short elementType) {
        setValue("targetElementType", elementType);
    }

    public String getScope() {
        return getString("scope");
    }

    public void setScope(String scope) {
        setValue("scope", scope);
    }

    public Set<MIRPropertyValue> getPropertyValues() {
        return set("PropertyValue");
    }
}
