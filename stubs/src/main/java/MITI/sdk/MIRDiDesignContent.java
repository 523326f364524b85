//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRDiDesignContent extends MIRContent {
    public boolean getExecutable() {
        return getBoolean("executable");
    }

    public void setExecutable(boolean executable) {
        setValue("executable", executable);
    }

    public void addExecutedDiRuntimeContent(MIRDiRuntimeContent content) {
        link("ExecutedDiRuntimeContent", content, "ExecutedByDiDesignContent");
    }

    public Set<MIRDiRuntimeContent> getExecutedDiRuntimeContents() {
        return set("ExecutedDiRuntimeContent");
    }
}
