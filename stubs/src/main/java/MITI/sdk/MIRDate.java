//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.io.Serializable;

public class MIRDate implements Serializable {
    private final long time;

    private MIRDate(long time) {
        this.time = time;
    }

    public static MIRDate getCurrentDate() {
        return new MIRDate(System.currentTimeMillis());
    }
}
