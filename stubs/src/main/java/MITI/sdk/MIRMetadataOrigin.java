//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRMetadataOrigin extends MIRModelObject {
    public int getProfileId() {
        return getInt("profileId");
    }

    public void setProfileId(int profileId) {
        setValue("profileId", profileId);
    }
}
