/*
 * Builds the small DI model that the summary tests share: two store connections, a reader that
 * copies ORDERS attributes into IN, and a writer that loads TOTALS.TOTAL from IN through "AMT *
 * Q". The field initializers run in declaration order before the constructor body, so each one can
 * use the fields above it, and the constructor can then link the data sets and add feature maps on
 * finished objects. The static helpers let tests read a feature's single summary map and capture
 * what a summarizer logs to System.err.
 */
package MITI.summary;

import MITI.sdk.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static MITI.summary.example.SummarizeDirectoryExample.*;

/**
 * A small DI model: a reader copies SRC's ORDERS(ID, AMOUNT, QTY) into IN(AMT, Q), and a writer
 * loads DW's TOTALS.TOTAL with "AMT * Q".
 */
class Fixture {
    final MIRDiModel model = new MIRDiModel();
    final MIRConnectionPackage sourcePackage = addStoreConnection(model, "SRC", "SALES");
    final MIRConnectionDataSet orders = addDataSet(sourcePackage, "ORDERS", "ID", "AMOUNT", "QTY");
    /**
     * TOTALS sits in a second connection, DW with package MART, so the model has two connections.
     */
    final MIRConnectionDataSet totals = addDataSet(addStoreConnection(model, "DW", "MART"), "TOTALS", "TOTAL");
    final MIRReaderTransformation reader = addTransformation(model, new MIRReaderTransformation(), "Read");
    final MIRWriterTransformation writer = addTransformation(model, new MIRWriterTransformation(), "Write");
    final MIRTransformationDataSet in = addDataSet(new MIRTransformationDataSet(), "IN", "AMT", "Q");
    /**
     * Each classifier map goes from a source data set to a target data set. The read map is ORDERS
     * to IN and the write map is IN to TOTALS.
     */
    final MIRClassifierMap readMap = addClassifierMap(reader, orders, in);
    final MIRClassifierMap writeMap = addClassifierMap(writer, in, totals);
    /**
     * This is set in the constructor and points to the map that gives TOTALS.TOTAL its "AMT * Q"
     * operation.
     */
    final MIRFeatureMap totalMap;

    Fixture() {
        model.setName("Load");
        reader.addConnectionDataSet(orders);
        reader.addTransformationDataSet(in);
        writer.addConnectionDataSet(totals);
        // An empty operation makes AMT a plain copy of ORDERS.AMOUNT, and the expression tests
        // rely on that.
        addFeatureMap(readMap, in.getFeature("AMT"), "", orders.getFeature("AMOUNT"));
        addFeatureMap(readMap, in.getFeature("Q"), "", orders.getFeature("QTY"));
        // The operation names the IN attributes, not the ORDERS ones, so summarizing has to
        // rewrite AMT and Q through their own copy maps.
        totalMap = addFeatureMap(writeMap, feature("TOTALS", "TOTAL"), "AMT * Q", in.getFeature("AMT"), in.getFeature("Q"));
    }

    MIRFeature feature(String dataSet, String name) {
        // Any name other than ORDERS or IN falls back to TOTALS.
        return (dataSet.equals("ORDERS") ? orders : dataSet.equals("IN") ? in : totals).getFeature(name);
    }

    MIRStoreConnection connection(String name) {
        return model.getStoreConnection(name);
    }

    //The only summary map of a feature
    static MIRSummaryMap summaryMap(MIRFeature feature) {
        // This throws NoSuchElementException when the feature has no summary map. With several
        // maps it returns whichever the iterator gives first.
        return feature.getDestinationOfSummaryMaps().iterator().next();
    }

    //What the action writes to System.err
    static String errorOutput(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush is on, so each message reaches the buffer before it is read.
        System.setErr(new PrintStream(output, true));
        try {
            action.run();
        } finally {
            // The stream is restored in finally, so a failing action does not leave later tests
            // writing into the buffer.
            System.setErr(err);
        }
        // The bytes are decoded with the platform default charset.
        return output.toString();
    }
}
