/*
 * Checks which connection data sets the model-wide buildSummaryLinks reaches. Data sets that are
 * model outputs, model variables, or inputs of a call transformation are expected to get a summary
 * map for X back to ORDERS.AMOUNT. So are data sets of calls and writers nested two embedded calls
 * deep. A data set fed by the same map but held by none of these gets no summary map.
 */
package MITI.summary;

import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static MITI.summary.Fixture.summaryMap;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The data sets that buildSummaryLinks(MIRDiModel) gives summary maps to.
 */
class WrittenDataSetsTest {
    private final Fixture fixture = new Fixture();
    /**
     * Collects the data sets expected to be summarized, in the order they were made.
     */
    private final List<MIRConnectionDataSet> dataSets = new ArrayList<MIRConnectionDataSet>();

    //A data set whose attribute X copies IN.AMT
    private MIRConnectionDataSet written(String name) {
        MIRConnectionDataSet dataSet = addDataSet(fixture.sourcePackage, name, "X");
        // Every data set shares fixture.writeMap, so this feature map alone never decides whether
        // a data set is summarized.
        addFeatureMap(fixture.writeMap, dataSet.getFeature("X"), "", fixture.feature("IN", "AMT"));
        dataSets.add(dataSet);
        return dataSet;
    }

    @Test
    void everyWrittenDataSetGetsItsSummaryMaps() throws Exception {
        fixture.model.addOutputConnectionDataSet(written("OUTPUT"));
        fixture.model.addVariableConnectionDataSet(written("VARIABLES"));
        addTransformation(fixture.model, new MIRCallTransformation(), "Call").addInputConnectionDataSet(written("CALL_INPUT"));
        //A call and a writer inside an embedded call inside another one
        MIREmbeddedCallTransformation outer = addTransformation(fixture.model, new MIREmbeddedCallTransformation(), "Outer");
        MIREmbeddedCallTransformation inner = new MIREmbeddedCallTransformation();
        outer.addTransformation(inner);
        MIRCallTransformation call = new MIRCallTransformation();
        call.addInputConnectionDataSet(written("NESTED_INPUT"));
        inner.addTransformation(call);
        MIRWriterTransformation writer = new MIRWriterTransformation();
        writer.addConnectionDataSet(written("NESTED_OUTPUT"));
        inner.addTransformation(writer);
        MIRConnectionDataSet unwritten = written("UNWRITTEN");
        // UNWRITTEN is built like the others but attached to nothing, so it is dropped from the
        // expected list.
        dataSets.remove(unwritten);

        new EtlSummarizer(new MIRMixCache(), true).buildSummaryLinks(fixture.model);

        for (MIRConnectionDataSet dataSet : dataSets) {
            // The data set name is the failure message, showing which holder was missed.
            assertEquals(List.of(fixture.feature("ORDERS", "AMOUNT")), List.copyOf(summaryMap(dataSet.getFeature("X")).getSourceFeatures()), dataSet.getName());
        }
        assertTrue(unwritten.getFeature("X").getDestinationOfSummaryMaps().isEmpty());
    }
}
