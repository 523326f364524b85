//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRElementNamePart extends MIRElement {
    public short getSourceElementType() {
        return (short) getInt("sourceElementType");
    }

    public void setSourceElementType(short sourceElementType) {
        setValue("sourceElementType", sourceElementType);
    }

    public void addReferencedElement(MIRElement element) {
        link("ReferencedElement", element, "ReferencedByElementNamePart");
    }

    public Set<MIRElement> getReferencedElements() {
        return set("ReferencedElement");
    }
}
