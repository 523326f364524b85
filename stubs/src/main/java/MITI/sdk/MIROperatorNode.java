//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIROperatorNode extends MIRExpressionNode {
    public void addLeftExpressionNode(MIRExpressionNode expressionNode) {
        own("LeftExpressionNode", expressionNode);
    }

    public MIRExpressionNode getLeftExpressionNode() {
        return one("LeftExpressionNode");
    }

    public void addRightExpressionNode(MIRExpressionNode expressionNode) {
        own("RightExpressionNode", expressionNode);
    }

    public MIRExpressionNode getRightExpressionNode() {
        return one("RightExpressionNode");
    }
}
