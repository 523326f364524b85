//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk.util;

import MITI.sdk.MIRObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects, in visit order, the visited objects that are instances of one of the element types.
 */
public class ObjectCollector {
    private final short[] elementTypes;
    private final LinkedHashSet<MIRObject> objects = new LinkedHashSet<MIRObject>();

    public ObjectCollector(short[] elementTypes) {
        this.elementTypes = elementTypes;
    }

    public void visit(MIRObject o) {
        for (short elementType : elementTypes) {
            if (o.isInstanceOf(elementType)) {
                objects.add(o);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Set<T> getObjects() {
        return (Set<T>) (Set<?>) objects;
    }
}
