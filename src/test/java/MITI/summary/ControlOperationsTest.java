/*
 * Tests, through EtlSummarizer, how control operations of summary maps are written as entries
 * giving a type, a formula and sources, and how masked features are reported. The control helper
 * builds a condition in a fresh OUT data set, fed from the given sources through a map of the
 * chosen transformation. It then asks summarizeControlLinks for the control text of a new summary
 * map, optionally crossing another feature map. The remaining tests build the summary links of the
 * shared fixture and read the summary map of TOTALS.TOTAL.
 */
package MITI.summary;

import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.List;

import static MITI.summary.Fixture.summaryMap;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Control operations of summary maps, and masking.
 */
class ControlOperationsTest {
    /**
     * The tests compare whole strings, so the spaces after the commas matter.
     */
    private static final String ENTRY = "{\"type\":\"%s\", \"formula\":\"%s\", \"sources\":\"%s\"}";
    private final EtlSummarizer summarizer = new EtlSummarizer(new MIRMixCache(), true);
    private final Fixture fixture = new Fixture();
    /**
     * AMT traces back to ORDERS.AMOUNT, which is the sources text that entry expects.
     */
    private final MIRFeature amt = fixture.feature("IN", "AMT");

    //The control operation of a condition computed by the transformation from the sources, crossing a map
    private String control(MIRTransformation transformation, String name, String operation, MIRFeatureMap crossed,
                           MIRFeature... sources) throws Exception {
        // OUT is created on each call, so conditions from earlier calls never sit in the same data
        // set.
        MIRTransformationDataSet out = addDataSet(new MIRTransformationDataSet(), "OUT");
        MIRCondition condition = addCondition(out, name);
        addFeatureMap(addClassifierMap(transformation, fixture.in, out), condition, operation, sources);
        MIRSummaryMap map = new MIRSummaryMap();
        summarizer.summarizeControlLinks(condition, crossed, map);
        return map.getControlOperation();
    }

    /**
     * The operation is empty, no map is crossed and AMT is the only source, so only the kind
     * changes between calls.
     */
    private String kind(MIRTransformation transformation, String name) throws Exception {
        return control(transformation, name, "", null, amt);
    }

    private static String entry(String kind) {
        return String.format(ENTRY, kind, "AMT", "ORDERS.AMOUNT");
    }

    /**
     * Gives the feature a Masking property with the value; the masking tests expect each value to
     * show as M(value) in the decorations.
     */
    private static void mask(MIRFeature feature, String value) {
        MIRPropertyType type = MIRUdpLib.fetchPropertyType(feature.getRootModel(), feature.getElementType(), "Masking", (byte) 0, "INFA", "", "SQL_VARCHAR", true);
        new MIRPropertyValue(type, feature, value);
    }

    @Test
    void theTransformationGivesTheKindBeforeTheName() throws Exception {
        // The transformation's type wins over the name: an aggregation named FILTER_X gives Group,
        // and a lookup counts as a join.
        assertEquals(entry("Group"), kind(new MIRAggregationTransformation(), "FILTER_X"));
        assertEquals(entry("Filter"), kind(new MIRFilterTransformation(), "GROUP_X"));
        assertEquals(entry("Join"), kind(new MIRJoinTransformation(), "GROUP_X"));
        assertEquals(entry("Join"), kind(new MIRLookupTransformation(), "GROUP_X"));
        //SQL query: WHERE, GROUP BY, JOIN, ORDER BY in this order, ignoring case
        assertEquals(entry("Filter"), kind(new MIRSqlQuery(), "where A group by B"));
        assertEquals(entry("Group"), kind(new MIRSqlQuery(), "GROUP BY B JOIN C"));
        // JOIN GROUPS gives Join because GROUP counts only when followed by BY, and "where A group
        // by B" gives Filter because WHERE is checked first.
        assertEquals(entry("Join"), kind(new MIRSqlQuery(), "JOIN GROUPS ORDER BY C"));
        assertEquals(entry("Sort"), kind(new MIRSqlQuery(), "ORDER BY C"));
    }

    @Test
    void theNameGivesTheKindWhenTheTransformationSaysNothing() throws Exception {
        // When the transformation has no kind of its own, the name is checked for FILTER before
        // GROUP and GROUP before JOIN or LOOKUP, ignoring case, so Group_FILTER gives Filter and
        // GROUP_JOIN_SQL gives Group.
        assertEquals(entry("Filter"), kind(new MIRReaderTransformation(), "Group_FILTER"));
        assertEquals(entry("Group"), kind(new MIRReaderTransformation(), "GROUP_JOIN_SQL"));
        assertEquals(entry("Join"), kind(new MIRReaderTransformation(), "JOIN_SQL"));
        assertEquals(entry("Join"), kind(new MIRReaderTransformation(), "LOOKUP_SQL"));
        // A name with SQL gives a Sql entry even with no sources, with an empty formula and empty
        // sources.
        assertEquals(String.format(ENTRY, "Sql", "", ""), control(new MIRReaderTransformation(), "SQL_X", "", null));
        //No name: sources without lineage make it Sql, no sources make nothing
        assertEquals(entry("Sql"), kind(new MIRReaderTransformation(), "X"));
        assertEquals(entry("Sql"), kind(new MIRSqlQuery(), "X"));
        assertEquals("", control(new MIRReaderTransformation(), "X", "", null));
    }

    @Test
    void theFormulaIsTheOperationThenACountCrossedByAGroupThenTheSources() throws Exception {
        MIRFeatureMap count = new MIRFeatureMap();
        count.setOperation("COUNT(Q)");
        MIRFeature q = fixture.feature("IN", "Q");
        //Q also comes from another package, so its sources are qualified with their packages
        MIRConnectionDataSet rates = addDataSet(addStoreConnection(fixture.model, "X", "OTHER"), "RATES", "R");
        q.getDestinationOfFeatureMap().addSourceFeature(rates.getFeature("R"));
        // The sources are joined by bare commas, AMT's lineage first and then Q's.
        String sources = "ORDERS.AMOUNT,SALES.ORDERS.QTY,OTHER.RATES.R";

        // A non-empty operation is the formula whatever map is crossed.
        assertEquals(String.format(ENTRY, "Filter", "AMT > Q", sources), control(new MIRFilterTransformation(), "C", "AMT > Q", count, amt, q));
        // An aggregation with an empty operation that crosses the COUNT map takes COUNT(Q) as its
        // formula.
        assertEquals(String.format(ENTRY, "Group", "COUNT(Q)", sources), control(new MIRAggregationTransformation(), "C", "", count, amt, q));
        // Crossing the fixture's total map instead gives no count, so the formula falls back to
        // the source names AMT,Q.
        assertEquals(String.format(ENTRY, "Group", "AMT,Q", sources), control(new MIRAggregationTransformation(), "C", "", fixture.totalMap, amt, q));
        // A filter takes no formula from the crossed COUNT map; the count is used only under a
        // group.
        assertEquals(String.format(ENTRY, "Filter", "AMT,Q", sources), control(new MIRFilterTransformation(), "C", "", count, amt, q));
    }

    @Test
    void buildSummaryLinksChainsTheControlsInBracketsAndDropsTheConditions() throws Exception {
        MIRFilterTransformation filter = addTransformation(fixture.model, new MIRFilterTransformation(), "Filter");
        MIRAggregationTransformation aggregation = addTransformation(fixture.model, new MIRAggregationTransformation(), "Group");
        MIRTransformationDataSet out = addDataSet(new MIRTransformationDataSet(), "OUT");
        MIRCondition check = addCondition(out, "CHECK");
        MIRCondition byId = addCondition(out, "BY_ID");
        addFeatureMap(addClassifierMap(filter, fixture.in, out), check, "AMT > 0", amt);
        addFeatureMap(addClassifierMap(aggregation, fixture.orders, out), byId, "", fixture.feature("ORDERS", "ID"));
        //CHECK also controls the map of AMT, which the trace crosses first
        MIRFeatureMap amtMap = amt.getDestinationOfFeatureMap();
        amtMap.addControlFeature(check);
        fixture.totalMap.addControlFeature(check);
        fixture.totalMap.addControlFeature(byId);
        fixture.totalMap.addControlFeature(fixture.feature("ORDERS", "QTY"));

        summarizer.buildSummaryLinks(fixture.model);

        // The entries sit in brackets, separated by a comma and CRLF: CHECK first, met through
        // AMT's map, then BY_ID; QTY is no condition and gives no entry.
        assertEquals("[" + String.format(ENTRY, "Filter", "AMT > 0", "ORDERS.AMOUNT") + ",\r\n" + String.format(ENTRY, "Group", "ID", "ORDERS.ID") + "]",
                     summaryMap(fixture.feature("TOTALS", "TOTAL")).getControlOperation());
        // The conditions are removed from both maps, so only the plain control feature QTY stays
        // on the total map.
        assertEquals(List.of(fixture.feature("ORDERS", "QTY")), List.copyOf(fixture.totalMap.getControlFeatures()));
        assertTrue(amtMap.getControlFeatures().isEmpty());
    }

    @Test
    void maskingDecoratesOnceAndMarksTheMaskedSources() throws Exception {
        mask(amt, "X");
        mask(fixture.feature("ORDERS", "QTY"), "Y");
        //AMT is reached again as a control
        fixture.totalMap.addControlFeature(amt);

        summarizer.buildSummaryLinks(fixture.model);

        MIRSummaryMap map = summaryMap(fixture.feature("TOTALS", "TOTAL"));
        // Each masked value decorates once although AMT is reached twice, and the masked features
        // are the ORDERS columns behind AMT and QTY.
        assertEquals("M(X), M(Y)", map.getDecorations());
        assertEquals(List.of(fixture.feature("ORDERS", "AMOUNT"), fixture.feature("ORDERS", "QTY")), List.copyOf(map.getMaskedFeatures()));
        // Reaching AMT again as a control adds no control entry.
        assertEquals("", map.getControlOperation());
    }

    @Test
    void aFeatureReachedMaskedAndUnmaskedGivesAMaskedConflict() throws Exception {
        //AMOUNT is reached through AMT first, then through Q; either one is masked
        for (String masked : new String[]{"AMT", "Q"}) {
            Fixture f = new Fixture();
            MIRFeature amount = f.feature("ORDERS", "AMOUNT");
            // Q now also reads ORDERS.AMOUNT, so AMOUNT is reached along two paths.
            f.feature("IN", "Q").getDestinationOfFeatureMap().addSourceFeature(amount);
            mask(f.feature("IN", masked), "X");

            summarizer.buildSummaryLinks(f.model);

            MIRSummaryMap map = summaryMap(f.feature("TOTALS", "TOTAL"));
            assertEquals("[{\"type\":\"maskedConflict\", \"sources\":\"AMOUNT\"}]", map.getControlOperation(), masked);
            // Masking AMT marks only AMOUNT, while masking Q marks QTY and AMOUNT, which both feed
            // Q; the third argument names the case in a failure.
            assertEquals(masked.equals("AMT") ? List.of(amount) : List.of(f.feature("ORDERS", "QTY"), amount), List.copyOf(map.getMaskedFeatures()), masked);
        }
    }
}
