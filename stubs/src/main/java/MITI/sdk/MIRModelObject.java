//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRModelObject extends MIRObject {
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        setValue("name", name);
    }

    public String getPhysicalName() {
        return getString("physicalName");
    }

    public void setPhysicalName(String physicalName) {
        setValue("physicalName", physicalName);
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String description) {
        setValue("description", description);
    }

    public String getComment() {
        return getString("comment");
    }

    public void setComment(String comment) {
        setValue("comment", comment);
    }
}
