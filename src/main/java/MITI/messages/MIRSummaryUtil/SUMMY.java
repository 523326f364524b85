/*
 * Holds the summary utility's messages as static constants. Each one pairs a code string, a text
 * taken from SummaryUtilLiterals and a severity level. It also holds parameter description texts,
 * taken unchanged from the same class. Callers read the fields directly, with no instance and no
 * order of calls.
 */
package MITI.messages.MIRSummaryUtil;

import MITI.literals.SummaryUtilLiterals;
import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Message codes and descriptions for Summary Utility
 */
public class SUMMY {
    /**
     * Kept private, so other classes reach the prefix only through prefix().
     */
    private final static String PREFIX = "SummaryUtil";

    public static String prefix(){ return PREFIX; }

    /**
     * In every code here, the letter after the underscore matches the level: F0020 goes with FATAL
     * and E0030 with ERROR. Any new message keeps that pairing.
     */
    public static final MessageLiteral ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY = new MessageLiteral(
            "SUMMY_F0020",
            SummaryUtilLiterals.ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY,
            MessageLiteral.MessageLevel.FATAL
    );
    public static final MessageLiteral ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE = new MessageLiteral(
            "SUMMY_E0030",
            SummaryUtilLiterals.ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE,
            MessageLiteral.MessageLevel.ERROR
    );
    public static final MessageLiteral WRN_SUMMARY_EXPRESSION_ISSUE = new MessageLiteral(
            "SUMMY_W0040",
            SummaryUtilLiterals.WRN_SUMMARY_EXPRESSION_ISSUE,
            MessageLiteral.MessageLevel.WARNING
    );
    public static final MessageLiteral MIR_EXCEPTION_IN_CSV_EXPORTER = new MessageLiteral(
            "SUMMY_F0060",
            SummaryUtilLiterals.MIR_EXCEPTION_IN_CSV_EXPORTER,
            MessageLiteral.MessageLevel.FATAL
    );
    public static final MessageLiteral CSV_EXPORTER_FINISHED = new MessageLiteral(
            "SUMMY_I0070",
            SummaryUtilLiterals.CSV_EXPORTER_FINISHED,
            MessageLiteral.MessageLevel.INFO
    );

    // Parameter descriptions:
    public static final TextLiteralCollection.TextLiteral PARAM_DESCR_MULTIMODELDIR = SummaryUtilLiterals.PARAM_DESCR_MULTIMODELDIR;
    /**
     * Each field here holds the same reference as its SummaryUtilLiterals field, so both names
     * point to one object.
     */
    public static final TextLiteralCollection.TextLiteral PARAM_DESCR_CSVFILENAME = SummaryUtilLiterals.PARAM_DESCR_CSVFILENAME;
    public static final TextLiteralCollection.TextLiteral PARAM_DESCR_ON_CONTROL = SummaryUtilLiterals.PARAM_DESCR_ON_CONTROL;
}
