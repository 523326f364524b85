/*
 * Runs each public job of EtlSummarizer once on the shared fixture model: usage detection and
 * recording, summary links of a model and of a SQL query, join relationships, merging a model into
 * a summary model, summarizing a directory, and logging a summary message. The summarizer and the
 * tests share one cache, so the directory test can save the runtime and load back the summary
 * model produced from it. Each test first builds extra elements with the example's public helpers,
 * then reads the results back through the model's getters.
 */
package MITI.summary;

import MITI.bridges.profiles.ProfileIds;
import MITI.literals.SummaryUtilLiterals;
import MITI.messages.MIRSummaryUtil.SUMMY;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.List;

import static MITI.summary.Fixture.errorOutput;
import static MITI.summary.Fixture.summaryMap;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * One test for each job, through its public call.
 */
class EtlSummarizerJobsTest {
    private final MIRMixCache mixCache = new MIRMixCache();
    private final EtlSummarizer summarizer = new EtlSummarizer(mixCache, true);
    private final Fixture fixture = new Fixture();

    @Test
    void detectUsageGivesTheRoleOfEachConnection() throws Exception {
        // The fixture's source connection is expected to give 0, and its warehouse connection 1.
        assertEquals(0, EtlSummarizer.detectUsage(fixture.connection("SRC")));
        assertEquals(1, EtlSummarizer.detectUsage(fixture.connection("DW")));
    }

    @Test
    void ensureUsageAddsTheLinksThatRetUsageReads() {
        // A client connection named SRC links a runtime holding the fixture model; ensureUsage is
        // expected to set the same usage on it as on the store connection of that name.
        MIRDiRuntimeContent content = new MIRDiRuntimeContent();
        content.addModel(fixture.model);
        MIRConnection clientConnection = new MIRConnection();
        clientConnection.setName("SRC");
        clientConnection.addClientContent(content);

        // The value 2 differs from both detected values, so the checks cannot pass on a usage that
        // was already there.
        EtlSummarizer.ensureUsage(fixture.connection("SRC"), (byte) 2);

        assertEquals(2, EtlSummarizer.retUsage(fixture.connection("SRC")));
        assertEquals(2, clientConnection.getUsage());
    }

    @Test
    void buildSummaryLinksOfADiModelSummarizesTheWrittenAttributes() throws Exception {
        summarizer.buildSummaryLinks(fixture.model);

        // TOTAL's summary map is expected to list AMOUNT before QTY and to carry the operation
        // AMOUNT * QTY without the aggregated flag.
        MIRSummaryMap map = summaryMap(fixture.feature("TOTALS", "TOTAL"));
        assertEquals(List.of(fixture.feature("ORDERS", "AMOUNT"), fixture.feature("ORDERS", "QTY")), List.copyOf(map.getSourceFeatures()));
        assertEquals("AMOUNT * QTY", map.getOperation());
        assertFalse(map.getAggregated());
    }

    @Test
    void buildSummaryLinksOfASqlQuerySummarizesTheColumnsOfItsTables() throws Exception {
        MIRSqlQuery query = addTransformation(fixture.model, new MIRSqlQuery(), "Query");
        MIRQueryTable output = addDataSet(new MIRQueryTable(), "BY_ID");
        query.addOutputTransformationDataSet(output);
        fixture.sourcePackage.addImportedNamespaceElement(output);
        MIRQueryColumn total = new MIRQueryColumn();
        total.setName("TOTAL");
        output.addFeature(total);
        MIRClassifierMap classifierMap = addClassifierMap(query, fixture.orders, output);
        addFeatureMap(classifierMap, total, "SUM(QTY)", fixture.feature("ORDERS", "QTY"));

        // The links are built for the query alone, not for the whole model.
        summarizer.buildSummaryLinks(query);

        MIRSummaryMap map = summaryMap(total);
        assertEquals(List.of(fixture.feature("ORDERS", "QTY")), List.copyOf(map.getSourceFeatures()));
        assertEquals("SUM(QTY)", map.getOperation());
        // SUM(QTY) contains an aggregate call, so this map is expected to be marked aggregated.
        assertTrue(map.getAggregated());
    }

    @Test
    void processJoinRelationshipJoinsTheDataSetsOfAJoinCondition() throws Exception {
        MIRConnectionDataSet regions = addDataSet(fixture.sourcePackage, "REGIONS", "ID");
        MIRJoinTransformation join = addTransformation(fixture.model, new MIRJoinTransformation(), "Join");
        // The join's type is expected to be carried over to the relationship unchanged.
        join.setType((byte) 1);
        MIRTransformationDataSet left = addDataSet(new MIRTransformationDataSet(), "L", "ID");
        MIRTransformationDataSet right = addDataSet(new MIRTransformationDataSet(), "R", "R_ID");
        join.addLeftTransformationDataSet(left);
        join.addRightTransformationDataSet(right);
        addFeatureMap(addClassifierMap(fixture.reader, fixture.orders, left), left.getFeature("ID"), "", fixture.feature("ORDERS", "ID"));
        addFeatureMap(addClassifierMap(fixture.reader, regions, right), right.getFeature("R_ID"), "", regions.getFeature("ID"));
        // ON_ID sits on the right input and is fed by both keys; the reader maps lead ID back to
        // ORDERS.ID and R_ID back to REGIONS.ID.
        MIRFeatureMap conditionMap = addFeatureMap(addClassifierMap(join, left, right), addCondition(right, "ON_ID"), "ID = R_ID",
                                                   left.getFeature("ID"), right.getFeature("R_ID"));
        addComparison(conditionMap, left.getFeature("ID"), right.getFeature("R_ID"));

        summarizer.processJoinRelationship(fixture.model);

        // The relationship is named after the source data sets as left=>right, and its condition
        // replaces each key with its source column, so ID = R_ID becomes ORDERS.ID = REGIONS.ID.
        MIRJoinRelationship relationship = fixture.orders.getLeftOfJoinRelationships().iterator().next();
        assertEquals("ORDERS=>REGIONS", relationship.getName());
        assertSame(regions, relationship.getRightClassifier());
        assertEquals("ORDERS.ID = REGIONS.ID", relationship.getCondition());
        assertEquals(1, relationship.getType());
        // The column-level join condition links the two source columns and points back to the
        // relationship.
        MIRJoinCondition condition = fixture.feature("ORDERS", "ID").getLeftOfJoinConditions().iterator().next();
        assertSame(regions.getFeature("ID"), condition.getRightFeature());
        assertSame(relationship, condition.getJoinRelationship());
    }

    @Test
    void summarizeModelMergesAModelIntoTheSummaryModel() throws Exception {
        MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
        MIRDiRuntimeContent runtime = new MIRDiRuntimeContent();
        runtime.addModel(fixture.model);
        MIRLineageSummaryContent summaryContent = new MIRLineageSummaryContent();
        directory.addFolderContent(summaryContent);
        MIRDiModel summaryModel = new MIRDiModel();
        summaryContent.addModel(summaryModel);
        // The links are built before merging, and the merged summary map is expected to carry the
        // same operation.
        summarizer.buildSummaryLinks(fixture.model);

        summarizer.summarizeModel(fixture.model, summaryModel);

        // The summary model gets its own connections, packages and data sets under the same names,
        // and the summary map's sources are the summary model's ORDERS columns, not the fixture's.
        MIRConnectionPackage mart = summaryModel.getStoreConnection("DW").getConnectionPackage("MART");
        MIRFeature total = ((MIRClassifier) mart.getNamespaceElement("TOTALS")).getFeature("TOTAL");
        MIRSummaryMap map = summaryMap(total);
        assertEquals("AMOUNT * QTY", map.getOperation());
        MIRClassifier orders = (MIRClassifier) summaryModel.getStoreConnection("SRC").getConnectionPackage("SALES").getNamespaceElement("ORDERS");
        assertEquals(List.of(orders.getFeature("AMOUNT"), orders.getFeature("QTY")), List.copyOf(map.getSourceFeatures()));
    }

    @Test
    void summarizeDirectoryStructureSavesTheSummaryOfEveryRuntimeModel() throws Exception {
        MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
        MIRFolder folder = new MIRFolder();
        directory.addFolderContent(folder);
        MIRDiRuntimeContent runtime = new MIRDiRuntimeContent();
        folder.addFolderContent(runtime);
        runtime.addModel(fixture.model);
        summarizer.buildSummaryLinks(fixture.model);
        // The runtime is saved to the same cache the summarizer uses before the directory is
        // summarized.
        mixCache.saveModel(runtime);

        MIRLineageSummaryContent content = summarizer.summarizeDirectoryStructure(directory);

        // The new content is added to the directory under the fixed content name, and its model
        // carries the fixed model name and the runtime summary profile.
        assertEquals(EtlSummarizer.SUMMARY_CONTENT_NAME, content.getName());
        assertTrue(directory.getFolderContents().contains(content));
        MIRDiModel summaryModel = (MIRDiModel) mixCache.loadModel(content);
        assertEquals(EtlSummarizer.SUMMARY_MODEL_NAME, summaryModel.getName());
        assertEquals(ProfileIds.META_INTEGRATION_ETL_SUMMARY__RUNTIME_SUMMARY, summaryModel.getMetadataOrigin().getProfileId());
        MIRClassifier totals = (MIRClassifier) summaryModel.getStoreConnection("DW").getConnectionPackage("MART").getNamespaceElement("TOTALS");
        assertEquals("AMOUNT * QTY", summaryMap(totals.getFeature("TOTAL")).getOperation());
        // getModelProfileId on the summary model is expected to give a profile other than the one
        // in its metadata origin checked above.
        assertEquals(ProfileIds.META_INTEGRATION, summarizer.getModelProfileId(summaryModel));
    }

    @Test
    void summyMessagesLogTheirCodeLevelAndText() {
        // errorOutput captures what the logging call prints.
        String output = errorOutput(() -> SUMMY.WRN_SUMMARY_EXPRESSION_ISSUE.log(new String[]{"M/T/F", "A + B", "C"}));

        // The printed line is the level, the code and the literal formatted with the same three
        // values.
        assertEquals("WARNING SUMMY_W0040 " + SummaryUtilLiterals.WRN_SUMMARY_EXPRESSION_ISSUE.format(new String[]{"M/T/F", "A + B", "C"}), output.trim());
        assertTrue(output.contains("M/T/F") && output.contains("A + B") && output.contains("C"));
        assertEquals("SummaryUtil", SUMMY.prefix());
        assertSame(SummaryUtilLiterals.PARAM_DESCR_MULTIMODELDIR, SUMMY.PARAM_DESCR_MULTIMODELDIR);
    }
}
