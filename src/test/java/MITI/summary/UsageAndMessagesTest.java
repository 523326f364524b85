/*
 * Checks the static usage helpers of EtlSummarizer and the SUMMY message literals. addUsage merges
 * two usage codes. detectUsage derives a code for a data set, or for a whole store connection,
 * from the transformations and classifier maps that touch it. retUsage reads a code from mapping
 * model links, and ensureUsage writes one to the content's client connections. The expectations
 * use -1 for no usage, 0 and 1 for two single roles, and 2 for both.
 */
package MITI.summary;

import MITI.literals.SummaryUtilLiterals;
import MITI.messages.MIRSummaryUtil.SUMMY;
import MITI.sdk.*;
import org.junit.jupiter.api.Test;

import static MITI.summary.EtlSummarizer.*;
import static MITI.summary.Fixture.errorOutput;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

class UsageAndMessagesTest {
    private final Fixture fixture = new Fixture();

    @Test
    void addUsageCombinesTwoUsageCodes() {
        //Rows and columns -1, 0, 1, 2
        int[][] expected = {{-1, 0, 1, 2}, {0, 0, 2, 2}, {1, 2, 1, 2}, {2, 2, 2, 2}};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Index i stands for code i - 1, and the message names the failing pair, as in
                // "0+1".
                assertEquals(expected[i][j], addUsage((byte) (i - 1), (byte) (j - 1)), (i - 1) + "+" + (j - 1));
            }
        }
    }

    @Test
    void connectedDataSetsTakeTheRoleOfTheirTransformation() {
        //A lookup reads, even when its data set is a map destination
        MIRLookupTransformation lookup = addTransformation(fixture.model, new MIRLookupTransformation(), "Look");
        MIRConnectionDataSet regions = addDataSet(fixture.sourcePackage, "REGIONS", "ID");
        lookup.addConnectionDataSet(regions);
        addClassifierMap(fixture.writer, fixture.in, regions);
        // The lookup contributes 0 whatever classifier map points at regions: with -1 passed the
        // result is 0, and with 1 passed it is addUsage(1, 0) = 2.
        assertEquals(0, detectUsage((byte) -1, regions));
        assertEquals(2, detectUsage((byte) 1, regions));
        //A writer writes, added to the usage passed in
        assertEquals(2, detectUsage((byte) 0, fixture.totals));
        //Another connected transformation gives the roles of its classifier maps
        MIRConnectedTransformation feed = addTransformation(fixture.model, new MIRConnectedTransformation(), "Feed");
        MIRConnectionDataSet rows = addDataSet(fixture.sourcePackage, "ROWS");
        feed.addConnectionDataSet(rows);
        addClassifierMap(feed, fixture.in, rows);
        // ROWS is the destination of Feed's map and gives 1; once it is also the source of a map,
        // the two roles combine to 2.
        assertEquals(1, detectUsage((byte) -1, rows));
        addClassifierMap(feed, rows, fixture.in);
        assertEquals(2, detectUsage((byte) -1, rows));
    }

    @Test
    void unconnectedDataSetsTakeTheRoleOfTheirClassifierMaps() throws Exception {
        MIRConnectionPackage stage = addStoreConnection(fixture.model, "STAGE", "S");
        MIRConnectionDataSet unmapped = addDataSet(stage, "U");
        // A data set with no maps and no transformation hands back the usage passed in unchanged.
        assertEquals(1, detectUsage((byte) 1, unmapped));
        // A connection whose only data set is unmapped, like an empty one, gives -1.
        assertEquals(-1, detectUsage(fixture.connection("STAGE")));
        addStoreConnection(fixture.model, "EMPTY", "E");
        assertEquals(-1, detectUsage(fixture.connection("EMPTY")));
        //Control of a map only
        new MIRClassifierMap().addControlClassifier(addDataSet(addStoreConnection(fixture.model, "CONTROL", "C"), "C"));
        // A data set that only controls a map counts as 0, with no transformation involved.
        assertEquals(0, detectUsage(fixture.connection("CONTROL")));
        //Source of one map and destination of another
        MIRConnectionDataSet both = addDataSet(stage, "B");
        addClassifierMap(fixture.reader, both, fixture.in);
        addClassifierMap(fixture.writer, fixture.in, both);
        // STAGE combines unmapped U (-1) with B, which is both source and destination, giving 2.
        assertEquals(2, detectUsage(fixture.connection("STAGE")));
    }

    @Test
    void queryTablesCountThroughNestedNamespaces() throws Exception {
        MIRQueryTable input = addDataSet(new MIRQueryTable(), "QI");
        input.addInputOfEmbeddedTransformation(new MIRSqlQuery());
        MIRQueryTable output = addDataSet(new MIRQueryTable(), "QO");
        output.addOutputOfEmbeddedTransformation(new MIRSqlQuery());
        assertEquals(1, detectUsage((byte) -1, output));
        //Package, namespace, namespace, query table
        MIRConnectionNamespace outer = new MIRConnectionNamespace();
        MIRConnectionNamespace inner = new MIRConnectionNamespace();
        addStoreConnection(fixture.model, "Q", "P").addNamespaceElement(outer);
        outer.addNamespaceElement(inner);
        inner.addClassifier(input);
        MIRStoreConnection connection = fixture.connection("Q");
        // The input table two namespaces below the package is still found and counts 0.
        assertEquals(0, detectUsage(connection));
        inner.addImportedNamespaceElement(output);
        // Adding the imported output table (1) to the input table (0) gives 2.
        assertEquals(2, detectUsage(connection));
    }

    @Test
    void retUsageReadsTheMappingModelLinks() {
        MIRStoreConnection connection = fixture.connection("DW");
        // With no mapping model links the result is 0, not -1.
        assertEquals(0, retUsage(connection));
        connection.addDestinationOfMappingModel(fixture.model);
        connection.addSourceOfMappingModel(fixture.model);
        assertEquals(2, retUsage(connection));
    }

    @Test
    void ensureUsageStoresUnsetAsZeroByPhysicalName() {
        MIRDiRuntimeContent content = new MIRDiRuntimeContent();
        content.addModel(fixture.model);
        MIRConnection byName = client("SRC", content);
        MIRConnection byPhysicalName = client("SRC_DB", content);
        MIRStoreConnection connection = fixture.connection("SRC");
        connection.setPhysicalName("SRC_DB");

        // Unset usage -1 is stored as 0, and only on the client connection whose name equals the
        // physical name SRC_DB.
        ensureUsage(connection, (byte) -1);

        assertEquals(0, byPhysicalName.getUsage());
        assertEquals(1, byName.getUsage());
        // ensureUsage writes no mapping model links onto the store connection.
        assertNull(connection.getSourceOfMappingModel());
        assertNull(connection.getDestinationOfMappingModel());
    }

    @Test
    void summyMessagesLogLevelCodeAndArguments() {
        String[] args = {"A", "B"};
        assertEquals("FATAL SUMMY_F0020 The summary of A was missed while calculating the summary of B"
                     + "\nERROR SUMMY_E0030 The model connection A refers to B, an object of the wrong type"
                     + "\nFATAL SUMMY_F0060 The CSV exporter failed: A\nINFO SUMMY_I0070 The CSV exporter finished",
                     errorOutput(() -> {
                         SUMMY.ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY.log(args);
                         SUMMY.ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE.log(args);
                         SUMMY.MIR_EXCEPTION_IN_CSV_EXPORTER.log(args);
                         SUMMY.CSV_EXPORTER_FINISHED.log(args);
                     }).trim().replace("\r", ""));
        // assertSame requires the SUMMY constants to be the very objects held in
        // SummaryUtilLiterals, not equal copies.
        assertSame(SummaryUtilLiterals.PARAM_DESCR_CSVFILENAME, SUMMY.PARAM_DESCR_CSVFILENAME);
        assertSame(SummaryUtilLiterals.PARAM_DESCR_ON_CONTROL, SUMMY.PARAM_DESCR_ON_CONTROL);
    }

    //A client connection of the content, with usage 1
    private static MIRConnection client(String name, MIRContent content) {
        MIRConnection connection = new MIRConnection();
        connection.setName(name);
        // Starting at 1 makes a written 0 distinguishable from an untouched connection.
        connection.setUsage((byte) 1);
        connection.addClientContent(content);
        return connection;
    }
}
