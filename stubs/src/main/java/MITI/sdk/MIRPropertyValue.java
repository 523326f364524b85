//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRPropertyValue extends MIRModelObject {
    //A value of the property type, owned by the element it is set on
    public MIRPropertyValue(MIRPropertyType propertyType, MIRModelObject element, String value) {
        setValue("value", value);
        link("PropertyType", propertyType, "PropertyValue");
        element.own("PropertyValue", this);
    }

    public String getValue() {
        return getString("value");
    }
}
