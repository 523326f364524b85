//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.bridges.bridgelib;

import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;

public class MIRBridgeLib {
    //The physical name, or the name when the physical name is empty
    public static String getPhysicalName(MIRObject o) {
        MIRModelObject modelObject = (MIRModelObject) o;
        return modelObject.getPhysicalName().isEmpty() ? modelObject.getName() : modelObject.getPhysicalName();
    }

    //The nearest store connection up the parents
    public static MIRStoreConnection getStoreConnection(MIRObject o) {
        while (o != null && !(o instanceof MIRStoreConnection)) {
            o = o.getParent();
        }
        return (MIRStoreConnection) o;
    }
}
