//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRExpression extends MIRModelObject {
    public void addExpressionNode(MIRExpressionNode expressionNode) {
        own("ExpressionNode", expressionNode);
    }
}
