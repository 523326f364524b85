//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.bridges.bridgelib;

import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;

import java.util.Set;

/**
 * User-defined properties: property types held by a model, values held by the elements.
 */
public class MIRUdpLib {
    //The model's property type of that name, element type and scope; made when create is true
    public static MIRPropertyType fetchPropertyType(MIRModel model, short elementType, String name, byte kind, String scope,
                                                    String defaultValue, String dataType, boolean create) {
        if (model == null) {
            return null;
        }
        Set<MIRPropertyType> propertyTypes = model.getPropertyTypes();
        for (MIRPropertyType propertyType : propertyTypes) {
            if (propertyType.getName().equals(name) && propertyType.getTargetElementType() == elementType && propertyType.getScope().equals(scope)) {
                return propertyType;
            }
        }
        MIRPropertyType propertyType = null;
        if (create) {
            propertyType = new MIRPropertyType();
            propertyType.setName(name);
            propertyType.setTargetElementType(elementType);
            propertyType.setScope(scope);
            model.addPropertyType(propertyType);
        }
        return propertyType;
    }

    public static MIRPropertyValue getPropertyValue(MIRPropertyType propertyType, MIRObject element) {
        Set<MIRPropertyValue> propertyValues = propertyType.getPropertyValues();
        for (MIRPropertyValue propertyValue : propertyValues) {
            if (propertyValue.getParent() == element) {
                return propertyValue;
            }
        }
        return null;
    }
}
