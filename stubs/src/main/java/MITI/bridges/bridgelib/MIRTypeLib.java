//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.bridges.bridgelib;

import MITI.sdk.MIRModel;
import MITI.sdk.MIRType;

import java.util.ArrayList;

public class MIRTypeLib {
    /**
     * Merges the model's equal types (same class, same values, same derived-from type once the
     * base types are merged) into the first of them, until no two are equal.
     */
    public static void factorizeTypes(MIRModel model, boolean factorizeBaseTypes, boolean factorizeDerivedTypes) {
        boolean merged = true;
        while (merged) {
            merged = false;
            ArrayList<MIRType> types = new ArrayList<MIRType>(model.getTypes());
            for (int i = 0; i < types.size() && !merged; i++) {
                for (int j = i + 1; j < types.size() && !merged; j++) {
                    if (types.get(i).isEqualTo(types.get(j))) {
                        types.get(j).mergeInto(types.get(i));
                        merged = true;
                    }
                }
            }
        }
    }
}
