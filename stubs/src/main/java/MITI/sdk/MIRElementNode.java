//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

import java.util.Set;

public class MIRElementNode extends MIRExpressionNode {
    public void addElementNamePart(MIRElementNamePart elementNamePart) {
        own("ElementNamePart", elementNamePart);
    }

    public Set<MIRElementNamePart> getElementNameParts() {
        return set("ElementNamePart");
    }

    //The operator node whose left operand this node is
    public MIROperatorNode getLeftOfOperatorNode() {
        MIRObject parent = getParent();
        return parent instanceof MIROperatorNode && ((MIROperatorNode) parent).getLeftExpressionNode() == this ? (MIROperatorNode) parent : null;
    }
}
