package MITI.summary;

/**
 * The summary text of a feature, whether it passes a value through unchanged and whether it
 * aggregates.
 */
public class SummaryExpression {
    private String expression;
    private boolean passThrough;
    private boolean aggregated;

    public SummaryExpression(String expression, boolean passThrough, boolean aggregated) {
        this.expression = expression;
        this.passThrough = passThrough;
        this.aggregated = aggregated;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public boolean isAggregated() {
        return aggregated;
    }
}
