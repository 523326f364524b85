//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRFolder extends MIRFolderContent {
    public void addFolderContent(MIRFolderContent content) {
        own("FolderContent", content);
    }

    public Set<MIRFolderContent> getFolderContents() {
        return set("FolderContent");
    }
}
