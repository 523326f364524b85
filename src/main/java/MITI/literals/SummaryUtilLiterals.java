/*
 * Defines the texts of the summary utility's messages and parameter descriptions; the placeholders
 * {0}, {1} and {2} are filled in order from the values given when a message is formatted or
 * logged.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

/**
 * Texts of the Summary Utility messages and parameters.
 */
public class SummaryUtilLiterals extends TextLiteralCollection {
    /**
     * Summarizer logs this for a cycle, with the path of the source still being built as {0} and
     * the path of the feature that needed it as {1}.
     */
    public static final TextLiteral ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY = new TextLiteral(
            "The summary of {0} was missed while calculating the summary of {1}");
    public static final TextLiteral ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE = new TextLiteral(
            "The model connection {0} refers to {1}, an object of the wrong type");
    /**
     * {0} is the feature's path, {1} its operation and {2} a source name that never appears in the
     * operation as a whole word.
     */
    public static final TextLiteral WRN_SUMMARY_EXPRESSION_ISSUE = new TextLiteral(
            "The summary expression of {0}: the operation \"{1}\" does not use the source {2}");
    public static final TextLiteral MIR_EXCEPTION_IN_CSV_EXPORTER = new TextLiteral(
            "The CSV exporter failed: {0}");
    public static final TextLiteral CSV_EXPORTER_FINISHED = new TextLiteral(
            "The CSV exporter finished");
    public static final TextLiteral PARAM_DESCR_MULTIMODELDIR = new TextLiteral(
            "The multi-model directory to summarize");
    public static final TextLiteral PARAM_DESCR_CSVFILENAME = new TextLiteral(
            "The name of the CSV file to write");
    public static final TextLiteral PARAM_DESCR_ON_CONTROL = new TextLiteral(
            "Include the control (filter, group, join) lineage");
}
