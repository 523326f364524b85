/*
 * Tests how EtlSummarizer names source features and rewrites feature-map operations into summary
 * expressions over connection attributes. Qualified names go up the hierarchy only as far as
 * needed to tell the sources apart, and names with characters other than letters, digits and
 * underscore are bracketed. Most tests add attributes to the fixture with load(), run
 * buildSummaryLinks through summarize(), and read the operation of the newest summary map. Logged
 * warnings and errors are captured from System.err and compared with the formatted literals.
 */
package MITI.summary;

import MITI.literals.SummaryUtilLiterals;
import MITI.sdk.*;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import static MITI.summary.Fixture.errorOutput;
import static MITI.summary.Fixture.summaryMap;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

//Source names and the summary expressions built from the operations of the feature maps
class NamesAndExpressionsTest {
    private final Fixture fixture = new Fixture();
    /**
     * AMT and Q are the IN copies of ORDERS.AMOUNT and ORDERS.QTY.
     */
    private final MIRFeature amt = fixture.feature("IN", "AMT"), q = fixture.feature("IN", "Q");

    //ORDERS.ID in namespace.SALES of a new store connection
    private static MIRFeature idIn(String namespace) {
        // Each call builds a separate connection whose namespace holds SALES.ORDERS(ID), so two
        // calls differ only at the namespace.
        MIRConnectionNamespace ns = new MIRConnectionNamespace();
        ns.setName(namespace);
        new MIRStoreConnection().addConnectionNamespace(ns);
        MIRConnectionPackage sales = new MIRConnectionPackage();
        sales.setName("SALES");
        ns.addNamespaceElement(sales);
        return addDataSet(sales, "ORDERS", "ID").getFeature("ID");
    }

    private static List<String> qualifiedNames(boolean qualifyTwoLevels, MIRFeature... features) {
        // The LinkedHashSet keeps argument order and merges duplicates. Names are read back per
        // feature in argument order.
        TreeMap<MIRFeature, String> names = new TreeMap<>();
        new EtlSummarizer(null, true).buildFullyQualifiedNames(new LinkedHashSet<>(List.of(features)), names, qualifyTwoLevels);
        return Stream.of(features).map(names::get).toList();
    }

    //A new attribute of the data set loaded with the operation from the sources
    private MIRFeature load(MIRClassifier dataSet, String name, String operation, MIRFeature... sources) {
        MIRConnectionDataAttribute attribute = new MIRConnectionDataAttribute();
        attribute.setName(name);
        dataSet.addFeature(attribute);
        // Attributes on TOTALS go into the write map and all others go into the read map, so the
        // sources passed in must come from that map's source side.
        addFeatureMap(dataSet == fixture.totals ? fixture.writeMap : fixture.readMap, attribute, operation, sources);
        return attribute;
    }

    private MIRFeature order(String name) {
        return fixture.feature("ORDERS", name);
    }

    //The operation of the feature's latest summary map
    private static String operation(MIRFeature feature) {
        List<MIRSummaryMap> maps = List.copyOf(feature.getDestinationOfSummaryMaps());
        // This takes the last map in iteration order and throws IndexOutOfBoundsException when
        // there is none.
        return maps.get(maps.size() - 1).getOperation();
    }

    //What buildSummaryLinks logs
    private String summarize(boolean preserveIsPassThrough) {
        // The assertion runs inside the captured action, so an exception fails the test while the
        // log is still collected.
        return errorOutput(() -> assertDoesNotThrow(() -> new EtlSummarizer(null, preserveIsPassThrough).buildSummaryLinks(fixture.model)));
    }

    @Test
    void fullyQualifiedNamesGoDownToTheLevelWhereSourcesDiffer() {
        // AMOUNT and QTY share a data set, so their bare names are enough, and the flag adds one
        // more level. ID in ORDERS and REGIONS differ at the data set. TOTAL sits in another
        // connection, so the package is added. Same-named paths in NS 1 and NS2 go up to the
        // namespace, and "NS 1" is bracketed for its space.
        assertEquals(List.of("AMOUNT", "QTY"), qualifiedNames(false, order("AMOUNT"), order("QTY")));
        assertEquals(List.of("ORDERS.AMOUNT", "ORDERS.QTY"), qualifiedNames(true, order("AMOUNT"), order("QTY")));
        MIRFeature id = addDataSet(fixture.sourcePackage, "REGIONS", "ID").getFeature("ID");
        assertEquals(List.of("ORDERS.ID", "REGIONS.ID"), qualifiedNames(false, order("ID"), id));
        assertEquals(List.of("SALES.ORDERS.ID", "MART.TOTALS.TOTAL"), qualifiedNames(false, order("ID"), fixture.feature("TOTALS", "TOTAL")));
        assertEquals(List.of("[NS 1].SALES.ORDERS.ID", "NS2.SALES.ORDERS.ID"),
                     qualifiedNames(false, idIn("NS 1"), idIn("NS2")));
    }

    @Test
    void makeNameSafeBracketsNamesWithOtherCharacters() {
        Summarizer summarizer = new Summarizer(null, true);
        assertEquals("Order_2", summarizer.makeNameSafe("Order_2"));
        // The hyphen and the space bring the brackets.
        assertEquals("[A-B 2]", summarizer.makeNameSafe("A-B 2"));
    }

    @Test
    void leavesArePassThroughWithTheirSafeNameQualifiedOnRequest() {
        EtlSummarizer summarizer = new EtlSummarizer(null, false);
        MIRFeature id = idIn("MY NS");
        MIRFeature qty = order("QTY");
        ((MIRConnectionDataAttribute) qty).setPhysicalName("Qty Sold");
        List<MIRFeature> leaves = List.of(id, addDataSet(new MIRTransformationDataSet(), "TMP", "X").getFeature("X"), order("AMOUNT"), qty);
        // Each leaf is qualified except QTY, which gives only its physical name, bracketed for the
        // space. A transformation attribute gives data set and attribute, "TMP.X".
        leaves.forEach(f -> summarizer.buildSummaryExpression(f, f != qty));
        assertEquals(List.of("[MY NS].SALES.ORDERS.ID", "TMP.X", "SALES.ORDERS.AMOUNT", "[Qty Sold]"),
                     leaves.stream().map(f -> summarizer.featureSummaries.get(f).getExpression()).toList());
        assertTrue(summarizer.featureSummaries.get(id).isPassThrough());
    }

    @Test
    void operationsReplaceSourceNamesInOnePassByWholeWordIgnoringCase() {
        //IN.QTY holds ORDERS.AMOUNT and IN.AMOUNT holds ORDERS.QTY
        MIRFeature swapped = load(fixture.totals, "S", "QTY - AMOUNT", load(fixture.in, "QTY", "", order("AMOUNT")), load(fixture.in, "AMOUNT", "", order("QTY")));
        // Lowercase "amt" matches AMT, AMT_1 stays because only whole words match, and q becomes
        // QTY.
        MIRFeature words = load(fixture.totals, "W", "amt + AMT_1 + q", amt, q);
        // The operation never names Q, so one warning is logged with the path, the operation and
        // "Q".
        MIRFeature missing = load(fixture.totals, "M", "AMT * 2", amt, q);

        String output = summarize(true);

        assertEquals("AMOUNT - QTY", operation(swapped));
        assertEquals("AMOUNT + AMT_1 + QTY", operation(words));
        assertEquals("AMOUNT * 2", operation(missing));
        assertEquals("WARNING SUMMY_W0040 " + SummaryUtilLiterals.WRN_SUMMARY_EXPRESSION_ISSUE.format(new String[]{missing.getPath(), "AMT * 2", "Q"}), output.trim());
    }

    @Test
    void oneOuterPairOfParenthesesIsStripped() {
        MIRFeature sum = load(fixture.in, "SUMMED", "AMOUNT + QTY", order("AMOUNT"), order("QTY"));
        // SUMMED becomes "(AMOUNT + QTY)" and AMT becomes AMOUNT, and the whole keeps one outer
        // pair.
        MIRFeature nested = load(fixture.totals, "N", "(SUMMED + AMT)", sum, amt);
        // An empty operation over two sources joins their summaries with ", ".
        MIRFeature list = load(fixture.totals, "L", "", sum, load(fixture.in, "NEXT", "ID + 1", order("ID")));
        summarize(true);
        assertEquals("((AMOUNT + QTY) + AMOUNT)", operation(nested));
        //The text is not wrapped in one pair, so nothing is stripped
        assertEquals("(AMOUNT + QTY), (ID + 1)", operation(list));
    }

    @Test
    void aLeafThatIsNoDataAttributeGivesItsInitialValue() {
        MIRStructuralFeature rate = new MIRStructuralFeature();
        rate.setName("RATE");
        rate.setInitialValue("0.2");
        fixture.in.addFeature(rate);
        // RATE is a structural feature, not a data attribute, so its initial value "0.2" replaces
        // it. It is also left out of the map's sources.
        MIRFeature taxed = load(fixture.totals, "T", "AMT * RATE", amt, rate);
        summarize(true);
        assertEquals("AMOUNT * 0.2", operation(taxed));
        assertEquals(List.of(order("AMOUNT")), List.copyOf(summaryMap(taxed).getSourceFeatures()));
    }

    @Test
    void aggregatedByAnAggregateCallOrAnAggregatedSource() {
        // "max (Q)" counts as an aggregate call despite the space, while "MAXIMUM(Q)" does not.
        MIRFeature call = load(fixture.totals, "C", "max (Q)", q);
        // S only copies N, but N is aggregated by "count(ID)", so S is aggregated too.
        MIRFeature fromSource = load(fixture.totals, "S", "", load(fixture.in, "N", "count(ID)", order("ID")));
        MIRFeature other = load(fixture.totals, "O", "MAXIMUM(Q)", q);
        summarize(true);
        assertTrue(summaryMap(call).getAggregated());
        assertTrue(summaryMap(fromSource).getAggregated());
        assertFalse(summaryMap(other).getAggregated());
    }

    @Test
    void aCopyIsPassThroughOnlyWhenPreservedAndSeveralSourcesAreJoined() {
        MIRFeature copy = load(fixture.totals, "C", "", amt);
        MIRFeature both = load(fixture.totals, "B", "", amt, q);
        // When pass-through is preserved, a one-source copy keeps an empty operation. With false
        // the copy gets "AMOUNT", read from the newest map.
        summarize(true);
        assertEquals("", operation(copy));
        assertEquals("AMOUNT, QTY", operation(both));
        summarize(false);
        assertEquals("AMOUNT", operation(copy));
    }

    @Test
    void aCycleKeepsTheSourceNameAndAnExpressionAlreadyThereIsKept() {
        MIRTransformationDataSet loop = addDataSet(new MIRTransformationDataSet(), "LOOP", "A", "B");
        MIRFeature a = loop.getFeature("A"), b = loop.getFeature("B");
        // A is "B + 1" and B copies A, so the two features form a cycle.
        addFeatureMap(fixture.readMap, a, "B + 1", b);
        addFeatureMap(fixture.readMap, b, "", a);
        EtlSummarizer summarizer = new EtlSummarizer(null, true);
        // With B's summary already present, A is built from it without visiting B and without
        // logging.
        summarizer.featureSummaries.put(b, new SummaryExpression("LOOP.B", true, false));
        assertEquals("", errorOutput(() -> summarizer.buildSummaryExpression(a, false)));
        assertEquals("(LOOP.B + 1)", summarizer.featureSummaries.get(a).getExpression());

        summarizer.featureSummaries.clear();
        // Without it, the cycle is reached while building A. A fatal error names A and B, B falls
        // back to "A", and A becomes "(A + 1)".
        String output = errorOutput(() -> summarizer.buildSummaryExpression(a, false));

        assertEquals("FATAL SUMMY_F0020 " + SummaryUtilLiterals.ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY.format(new String[]{a.getPath(), b.getPath()}), output.trim());
        assertEquals("A", summarizer.featureSummaries.get(b).getExpression());
        assertEquals("(A + 1)", summarizer.featureSummaries.get(a).getExpression());
    }
}
