/*
 * Checks that processJoinRelationship turns several shapes into MIRJoinRelationship objects: a
 * reader map with two source classifiers, a lookup with only control and output data sets, a SQL
 * query join of two query tables, and a lookup with a data data set. It also checks which of them
 * survive a merge into a summary model. Every case is added to one shared fixture model. keys()
 * gives each lookup or query a classifier map from ORDERS whose first features copy ORDERS.ID and
 * REGIONS.ID, so the derived conditions read "ORDERS.ID = REGIONS.ID". The relationships are then
 * read back from each left classifier and checked for name, condition, type and right side.
 */
package MITI.summary;

import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.List;

import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 5 beyond join transformations: readers, lookups and query joins.
 */
class JoinRelationshipsTest {
    private final Fixture fixture = new Fixture();
    /**
     * REGIONS(ID) is added beside ORDERS in SRC.SALES, so readers and keys() have a second
     * connection data set.
     */
    private final MIRConnectionDataSet regions = addDataSet(fixture.sourcePackage, "REGIONS", "ID");

    //Two data sets of the transformation: the first copies ORDERS.ID, the second REGIONS.ID
    private MIRClassifierMap keys(MIRTransformation transformation, MIRClassifier left, MIRClassifier right) {
        // The map's source is ORDERS and its target is the left data set, and both copies below
        // are added to this same map.
        MIRClassifierMap classifierMap = addClassifierMap(transformation, fixture.orders, left);
        // The first feature is the only one, because every data set passed in here has a single
        // attribute.
        addFeatureMap(classifierMap, left.getFeatures().iterator().next(), "", fixture.feature("ORDERS", "ID"));
        addFeatureMap(classifierMap, right.getFeatures().iterator().next(), "", regions.getFeature("ID"));
        return classifierMap;
    }

    private static MIRJoinRelationship relationship(MIRClassifier left) {
        // This returns the first relationship where the classifier is on the left side. It throws
        // NoSuchElementException if there is none.
        return left.getLeftOfJoinRelationships().iterator().next();
    }

    @Test
    void readersLookupsAndQueryJoinsGiveJoinRelationships() throws Exception {
        //A reader of two data sets, without conditions
        addClassifierMap(fixture.reader, fixture.orders, fixture.in).addSourceClassifier(regions);
        //A lookup without data set takes its output as the right side
        MIRLookupTransformation lookup = addTransformation(fixture.model, new MIRLookupTransformation(), "Lookup");
        MIRTransformationDataSet control = addDataSet(new MIRTransformationDataSet(), "KEYS", "K");
        MIRTransformationDataSet output = addDataSet(new MIRTransformationDataSet(), "FOUND", "K2");
        lookup.addControlTransformationDataSet(control);
        lookup.addOutputTransformationDataSet(output);
        // The condition feature MATCH on the output is the destination, and "K = K2" is the
        // operation. Because K and K2 copy ORDERS.ID and REGIONS.ID, the expected relationship has
        // output as its right side, type 5, and condition "ORDERS.ID = REGIONS.ID".
        addFeatureMap(keys(lookup, control, output), addCondition(output, "MATCH"), "K = K2", control.getFeature("K"), output.getFeature("K2"));
        //A query join of two query tables
        MIRSqlQuery query = addTransformation(fixture.model, new MIRSqlQuery(), "Query");
        MIRQueryTable first = addDataSet(new MIRQueryTable(), "Q1", "A");
        MIRQueryTable second = addDataSet(new MIRQueryTable(), "Q2", "B");
        query.addOutputTransformationDataSet(first);
        query.addOutputTransformationDataSet(second);
        MIRQueryJoin queryJoin = new MIRQueryJoin();
        // The join type 3 is expected unchanged on the derived relationship.
        queryJoin.setJoinType((byte) 3);
        queryJoin.addLeftQueryTable(first);
        queryJoin.addRightQueryTable(second);
        // The query join is also a feature of the second table, so it can be the destination of
        // the condition map below.
        second.addFeature(queryJoin);
        addFeatureMap(keys(query, first, second), queryJoin, "A = B", first.getFeature("A"), second.getFeature("B"));
        //A lookup with its data side, also merged into a summary model
        MIRLookupTransformation find = addTransformation(fixture.model, new MIRLookupTransformation(), "Find");
        MIRTransformationDataSet in = addDataSet(new MIRTransformationDataSet(), "LK_IN", "K");
        MIRTransformationDataSet data = addDataSet(new MIRTransformationDataSet(), "LK_DATA", "D");
        find.addControlTransformationDataSet(in);
        find.addDataTransformationDataSet(data);
        addFeatureMap(keys(find, in, data), addCondition(data, "FOUND"), "K = D", in.getFeature("K"), data.getFeature("D"));
        MergeAndDirectoryTest merged = new MergeAndDirectoryTest();
        MergeAndDirectoryTest.runtime(fixture.model);

        // Join relationships are derived on the source model first, so merge can copy them into
        // the summary.
        new EtlSummarizer(new MIRMixCache(), true).processJoinRelationship(fixture.model);
        // The merge uses the summary model and summarizer of a separate MergeAndDirectoryTest
        // instance.
        merged.merge(fixture);

        MIRJoinRelationship read = relationship(fixture.orders);
        assertEquals("ORDERS=>REGIONS", read.getName());
        assertEquals("", read.getCondition());
        assertEquals(0, read.getType());
        MIRJoinRelationship lookedUp = relationship(control);
        assertSame(output, lookedUp.getRightClassifier());
        assertEquals("ORDERS.ID = REGIONS.ID", lookedUp.getCondition());
        assertEquals(5, lookedUp.getType());
        // Beside the relationship, a feature-level join condition links K on the left to K2 on the
        // right.
        assertSame(output.getFeature("K2"), control.getFeature("K").getLeftOfJoinConditions().iterator().next().getRightFeature());
        MIRJoinRelationship joined = relationship(first);
        assertEquals("Q1=>Q2", joined.getName());
        assertEquals("ORDERS.ID = REGIONS.ID", joined.getCondition());
        assertEquals(3, joined.getType());
        assertSame(data, relationship(in).getRightClassifier());
        // Only the two relationships from the reader and from the Find lookup reach the summary
        // ORDERS, both named ORDERS=>REGIONS. They appear as "ORDERS=>REGIONS 0 " with an empty
        // condition and "ORDERS=>REGIONS 5 K = D".
        assertEquals(List.of("ORDERS=>REGIONS 0 ", "ORDERS=>REGIONS 5 K = D"), MergeAndDirectoryTest.orders(merged.summary).getLeftOfJoinRelationships()
                     .stream().map(join -> join.getName() + " " + join.getType() + " " + join.getCondition()).toList());
    }
}
