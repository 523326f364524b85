//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRFolderContent extends MIRModelObject {
    public void setLastModificationTime(MIRDate date) {
        setValue("lastModificationTime", date);
    }
}
