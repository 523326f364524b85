/*
 * Builds SQL query fixtures on the shared Fixture model and checks the summary maps that
 * EtlSummarizer.buildSummaryLinks gives their output columns. The query helper either attaches a
 * top-level query to the model or nests a sub-query under a parent. The output helper adds an
 * output query table whose columns are numbered from 1. Each test wires extra feature maps onto
 * these tables, runs the summarizer once on a query or on the whole model, and reads the results
 * through Fixture.summaryMap.
 */
package MITI.summary;

import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.List;

import static MITI.summary.Fixture.summaryMap;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 4: summary lineage of SQL queries, alone and in the DI model pass.
 */
class SqlQueryTest {
    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so this summarizer
     * and the fixture carry no links or summary maps from one test into the next.
     */
    private final EtlSummarizer summarizer = new EtlSummarizer(new MIRMixCache(), true);
    private final Fixture fixture = new Fixture();

    //A query of the model, or a sub-query of the parent given
    private MIRSqlQuery query(MIRSqlQuery parent, String name) {
        MIRSqlQuery query = new MIRSqlQuery();
        // Only a sub-query is named and linked here; a top-level query gets its name and its place
        // in the model from addTransformation.
        if (parent == null) {
            return addTransformation(fixture.model, query, name);
        }
        query.setName(name);
        parent.addSubSqlQuery(query);
        return query;
    }

    //An output table with columns at positions 1, 2...; one named after an ORDERS attribute copies it
    private MIRQueryTable output(MIRSqlQuery query, boolean summaryTable, String... columns) {
        MIRQueryTable table = addDataSet(new MIRQueryTable(), query.getName());
        query.addOutputTransformationDataSet(table);
        // Only a table imported into the source package is a summary table; the
        // tablesThatAreNotSummaryTables test passes false to get a table with no summary maps.
        if (summaryTable) {
            fixture.sourcePackage.addImportedNamespaceElement(table);
        }
        for (int i = 0; i < columns.length; i++) {
            MIRQueryColumn column = new MIRQueryColumn();
            column.setName(columns[i]);
            // Positions start at 1 because the DI pass matches union columns to sub-query columns
            // by position; in that test TOTAL, at 1, picks S1's AMOUNT and S2's QTY.
            column.setPosition(i + 1);
            table.addFeature(column);
        }
        // The tests later reach this ORDERS-to-table map through
        // table.getDestinationOfClassifierMap() to hang their own feature maps on it.
        addCopies(addClassifierMap(query, fixture.orders, table), fixture.orders, table);
        return table;
    }

    @Test
    void aGroupingTableAggregatesEveryColumnButItsGroupByColumns() throws Exception {
        MIRSqlQuery query = query(null, "Q");
        MIRQueryTable table = output(query, true, "ID", "TWICE");
        addFeatureMap(table.getDestinationOfClassifierMap(), table.getFeature("TWICE"), "AMOUNT * 2", fixture.feature("ORDERS", "AMOUNT"));
        // Grouping is set on both the table and the ID column. ID is therefore expected
        // unaggregated, while TWICE, an expression over AMOUNT, is expected aggregated.
        table.addQueryGroupBy(fixture.feature("ORDERS", "ID"));
        ((MIRQueryColumn) table.getFeature("ID")).addQueryGroupBy(fixture.feature("ORDERS", "ID"));

        summarizer.buildSummaryLinks(query);

        assertFalse(summaryMap(table.getFeature("ID")).getAggregated());
        //A plain expression keeps the flag of the grouping
        MIRSummaryMap twice = summaryMap(table.getFeature("TWICE"));
        assertEquals("AMOUNT * 2", twice.getOperation());
        assertTrue(twice.getAggregated());
    }

    @Test
    void controlsWithTheLineageOptionGiveControlOperations() throws Exception {
        MIRSqlQuery query = query(null, "Q");
        MIRQueryTable table = output(query, true, "QTY", "NET");
        MIRFeatureMap qty = table.getFeature("QTY").getDestinationOfFeatureMap();
        MIRTransformationDataSet filters = addDataSet(new MIRTransformationDataSet(), "FILTERS", "WHERE_AMOUNT", "WHERE_ID");
        query.addTransformationDataSet(filters);
        MIRClassifierMap filterMap = addClassifierMap(query, fixture.orders, filters);
        addFeatureMap(filterMap, filters.getFeature("WHERE_AMOUNT"), "", fixture.feature("ORDERS", "AMOUNT"));
        addFeatureMap(filterMap, filters.getFeature("WHERE_ID"), "", fixture.feature("ORDERS", "ID"));
        // Lineage option 128 marks WHERE_AMOUNT as the one control expected in the control
        // operation; WHERE_ID has no option and only shows in the control features.
        filters.getFeature("WHERE_AMOUNT").setLineageOptions(128);
        qty.addControlFeature(filters.getFeature("WHERE_AMOUNT"));
        qty.addControlFeature(filters.getFeature("WHERE_ID"));
        //A condition over a source that is no connection attribute leaves that source in the operation
        MIRFeature raw = output(query(query, "RAW"), false, "V").getFeature("V");
        MIRCondition positive = addCondition(filters, "WHERE_V");
        addFeatureMap(filterMap, positive, "V > 0", raw);
        // NET's map is controlled by WHERE_V, yet its operation is expected to stay V - 1 in the
        // summary.
        addFeatureMap(table.getDestinationOfClassifierMap(), table.getFeature("NET"), "V - 1", raw).addControlFeature(positive);

        summarizer.buildSummaryLinks(query);

        assertEquals("V - 1", summaryMap(table.getFeature("NET")).getOperation());

        //Only the control with lineage option 128 gives an entry; both are traced
        MIRSummaryMap map = summaryMap(qty.getDestinationFeature());
        // The entry gives the control's type, its formula reduced to the source name, and its
        // fully qualified source, in a JSON array string.
        assertEquals("[{\"type\":\"Filter\", \"formula\":\"AMOUNT\", \"sources\":\"ORDERS.AMOUNT\"}]", map.getControlOperation());
        assertEquals(List.of(fixture.feature("ORDERS", "AMOUNT"), fixture.feature("ORDERS", "ID")), List.copyOf(map.getControlFeatures()));
    }

    @Test
    void aColumnWithoutExpressionTextTakesItsMapOperationAndEmptyMapsAreDeleted() throws Exception {
        MIRSqlQuery query = query(null, "Q");
        MIRQueryTable table = output(query, true, "NEXT", "NONE");
        //SEQ's map has no text and no source, so "SEQ" gives "()", which leaves no text
        MIRTransformationDataSet sequence = addDataSet(new MIRTransformationDataSet(), "GEN", "SEQ");
        // The SEQ map has empty text and no source features, so tracing NEXT reaches a dead end.
        addFeatureMap(addClassifierMap(query, fixture.orders, sequence), sequence.getFeature("SEQ"), "");
        addFeatureMap(addClassifierMap(query, sequence, table), table.getFeature("NEXT"), "SEQ", sequence.getFeature("SEQ"));

        summarizer.buildSummaryLinks(query);

        MIRSummaryMap next = summaryMap(table.getFeature("NEXT"));
        assertEquals("SEQ", next.getOperation());
        // NEXT keeps the text SEQ as its operation but gets no source features, since SEQ traces
        // to nothing.
        assertEquals(0, next.getSourceFeatureCount());
        // NONE matches no ORDERS attribute, so its summary map would be empty and is expected to
        // be removed.
        assertTrue(table.getFeature("NONE").getDestinationOfSummaryMaps().isEmpty());
    }

    @Test
    void tablesThatAreNotSummaryTablesAreSkippedAndSubQueriesTakenDepthFirst() throws Exception {
        MIRSqlQuery query = query(null, "Q");
        MIRQueryTable top = output(query, false, "ID");
        // The nested table is built before S2's table, which is what makes the compareTo check
        // below depend on the summarizing order.
        MIRQueryTable nested = output(query(query(query, "S1"), "S11"), true, "ID");
        MIRQueryTable second = output(query(query, "S2"), true, "ID");

        summarizer.buildSummaryLinks(query);

        assertTrue(top.getFeature("ID").getDestinationOfSummaryMaps().isEmpty());
        //Objects compare in creation order: the sub-query of S1 is summarized before S2
        assertTrue(summaryMap(nested.getFeature("ID")).compareTo(summaryMap(second.getFeature("ID"))) < 0);
    }

    @Test
    void theDiPassLinksColumnsToTheSubQueryColumnsOfTheirPositionWhileTracing() throws Exception {
        MIRSqlQuery union = query(null, "U");
        MIRQueryTable table = output(union, true, "TOTAL", "ID");
        MIRQueryTable first = output(query(union, "S1"), false, "AMOUNT", "QTY");
        MIRQueryTable second = output(query(union, "S2"), false, "QTY", "AMOUNT");

        // The DI pass runs over the whole model, and the sub-query tables were made with
        // summaryTable false.
        summarizer.buildSummaryLinks(fixture.model);

        //TOTAL takes position 1 of every sub-query; ID, mapped already, takes none
        assertEquals(List.of(fixture.feature("ORDERS", "AMOUNT"), fixture.feature("ORDERS", "QTY")),
                     List.copyOf(summaryMap(table.getFeature("TOTAL")).getSourceFeatures()));
        // ID already had its copy map from ORDERS.ID, so no positional link is added and only that
        // source appears.
        assertEquals(List.of(fixture.feature("ORDERS", "ID")), List.copyOf(summaryMap(table.getFeature("ID")).getSourceFeatures()));
        //The temporary maps are gone
        assertEquals(0, table.getFeature("TOTAL").getDestinationOfFeatureMapCount());
        // ID keeps its one copy map, while TOTAL, which matches no ORDERS attribute, ends with
        // none once the temporary positional maps are removed.
        assertEquals(1, table.getFeature("ID").getDestinationOfFeatureMapCount());
        for (MIRFeature feature : List.of(first.getFeature("AMOUNT"), first.getFeature("QTY"), second.getFeature("QTY"), second.getFeature("AMOUNT"))) {
            assertTrue(feature.getSourceOfFeatureMaps().isEmpty());
        }
    }

    @Test
    void theQueryPassLeavesNoExpressionsToTheDataSetsAfterIt() throws Exception {
        MIRSqlQuery query = query(null, "Q");
        MIRQueryTable table = output(query, true, "C");
        addFeatureMap(addClassifierMap(query, fixture.in, table), table.getFeature("C"), "", fixture.feature("IN", "AMT"));
        MIRConnectionDataSet out = addDataSet(fixture.sourcePackage, "OUT", "X");
        MIRWriterTransformation writer = addTransformation(fixture.model, new MIRWriterTransformation(), "W");
        writer.addConnectionDataSet(out);
        addFeatureMap(addClassifierMap(writer, fixture.in, out), out.getFeature("X"), "AMT + 1", fixture.feature("IN", "AMT"));

        summarizer.buildSummaryLinks(fixture.model, true);

        //As without the query, whose pass must not leave IN.AMT's expression behind
        assertEquals("AMOUNT + 1", summaryMap(out.getFeature("X")).getOperation());
    }
}
