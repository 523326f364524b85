//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRModel extends MIRModelObject {
    public MIRContent getContent() {
        return one("Content");
    }

    public void addType(MIRType type) {
        own("Type", type);
    }

    public Set<MIRType> getTypes() {
        return set("Type");
    }

    public void addMetadataOrigin(MIRMetadataOrigin metadataOrigin) {
        own("MetadataOrigin", metadataOrigin);
    }

    public MIRMetadataOrigin getMetadataOrigin() {
        return one("MetadataOrigin");
    }

    public void addPropertyType(MIRPropertyType propertyType) {
        own("PropertyType", propertyType);
    }

    public Set<MIRPropertyType> getPropertyTypes() {
        return set("PropertyType");
    }
}
