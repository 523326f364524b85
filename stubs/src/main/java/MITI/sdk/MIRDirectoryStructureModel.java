//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import MITI.bridges.bridgelib.MIRBridgeLib;

import java.util.Set;

public class MIRDirectoryStructureModel extends MIRModel {
    public void addFolderContent(MIRFolderContent content) {
        own("FolderContent", content);
    }

    public Set<MIRFolderContent> getFolderContents() {
        return set("FolderContent");
    }

    //The first folder content of that name, at any depth
    public MIRFolderContent getFolderContent(String name) {
        return findFolderContent(getFolderContents(), name, false);
    }

    //The store content, at any depth, that supplies a connection of that name
    public MIRStoreContent getConnectionStoreContent(String name) {
        return (MIRStoreContent) findFolderContent(getFolderContents(), name, true);
    }

    private static MIRFolderContent findFolderContent(Set<MIRFolderContent> contents, String name, boolean supplier) {
        for (MIRFolderContent content : contents) {
            if (supplier ? content instanceof MIRStoreContent && content.named("SupplierOfConnection", name) != null
                         : MIRBridgeLib.getPhysicalName(content).equals(name)) {
                return content;
            }
            if (content instanceof MIRFolder) {
                MIRFolderContent found = findFolderContent(((MIRFolder) content).getFolderContents(), name, supplier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
