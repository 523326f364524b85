/*
 * Tests how EtlSummarizer merges DI models into one summary model and how it summarizes a whole
 * directory structure through one MIRMixCache. Each test instance owns a directory holding a
 * lineage summary content, and that content's model is the merge target. The helpers keep a fixed
 * order. A model is wrapped in a runtime content and saved in the cache, summary links are built,
 * and then summarizeModel merges it into summary. Alternatively, summarizeDirectoryStructure walks
 * the directory, and its result is loaded back from the same cache. Static lookups find ORDERS and
 * TOTALS.TOTAL by name in any resulting model.
 */
package MITI.summary;

import MITI.MIRException;
import MITI.bridges.profiles.ProfileIds;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import org.junit.jupiter.api.Test;

import java.util.List;

import static MITI.summary.Fixture.errorOutput;
import static MITI.summary.example.SummarizeDirectoryExample.*;
import static org.junit.jupiter.api.Assertions.*;

class MergeAndDirectoryTest {
    private final MIRMixCache mixCache = new MIRMixCache();
    /**
     * The second argument is the preserveIsPassThrough choice, as in
     * NamesAndExpressionsTest.summarize.
     */
    private final EtlSummarizer summarizer = new EtlSummarizer(mixCache, true);
    private final MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
    final MIRDiModel summary = new MIRDiModel();

    MergeAndDirectoryTest() {
        // The summary model is kept in a lineage summary content inside the directory.
        MIRLineageSummaryContent content = new MIRLineageSummaryContent();
        directory.addFolderContent(content);
        content.addModel(summary);
    }

    static MIRDiRuntimeContent runtime(MIRDiModel model) {
        MIRDiRuntimeContent runtime = new MIRDiRuntimeContent();
        runtime.addModel(model);
        return runtime;
    }

    //Usage and summary maps built as in the example, then saved
    void save(MIRDiRuntimeContent runtime) throws MIRException {
        MIRDiModel model = (MIRDiModel) runtime.getModel();
        for (MIRStoreConnection connection : model.getStoreConnections()) {
            // Usage is detected and stored on each connection before links are built, and the
            // directory test later reads it back with retUsage.
            EtlSummarizer.ensureUsage(connection, EtlSummarizer.detectUsage(connection));
        }
        summarizer.buildSummaryLinks(model);
        // The model is saved after the links are built, so the cached model carries its usage and
        // summary maps.
        mixCache.saveModel(runtime);
    }

    //A fixture saved in a content (ids 1, 2...), then its maps built
    Fixture saved() throws MIRException {
        Fixture fixture = new Fixture();
        // Unlike save(), this saves the model before building links. The content ids come from
        // save order, so a test's first saved fixture gets "1".
        mixCache.saveModel(runtime(fixture.model));
        summarizer.buildSummaryLinks(fixture.model);
        return fixture;
    }

    /**
     * MIRException is wrapped in an unchecked exception so merge can run inside the Runnable that
     * errorOutput takes.
     */
    void merge(Fixture... fixtures) {
        try {
            for (Fixture fixture : fixtures) {
                summarizer.summarizeModel(fixture.model, summary);
            }
        } catch (MIRException e) {
            throw new IllegalStateException(e);
        }
    }

    //The summary of the directory, loaded back from the cache
    MIRDiModel summarizeDirectory() {
        try {
            // The directory summary is stored in the cache, and the returned value is what
            // loadModel reads it back by.
            return (MIRDiModel) mixCache.loadModel(summarizer.summarizeDirectoryStructure(directory));
        } catch (MIRException e) {
            throw new IllegalStateException(e);
        }
    }

    static MIRClassifier orders(MIRDiModel model) {
        // The lookup goes SRC, then SALES, then ORDERS by name, so a missing connection or package
        // throws NullPointerException.
        return (MIRClassifier) model.getStoreConnection("SRC").getConnectionPackage("SALES").getNamespaceElement("ORDERS");
    }

    static MIRFeature total(MIRDiModel model) {
        return ((MIRClassifier) model.getStoreConnection("DW").getConnectionPackage("MART").getNamespaceElement("TOTALS")).getFeature("TOTAL");
    }

    //ORDERS=>REGIONS in the source model
    static void addJoin(Fixture fixture, String contexts) {
        MIRJoinRelationship join = new MIRJoinRelationship();
        // ORDERS is the left side, and each call adds a fresh REGIONS data set to SALES for the
        // right side.
        join.addLeftClassifier(fixture.orders);
        join.addRightClassifier(addDataSet(fixture.sourcePackage, "REGIONS", "ID"));
        join.setContexts(contexts);
    }

    @Test
    void mergeSharesConnectionsPackagesAndDataSetsByPhysicalName() throws Exception {
        Fixture first = saved(), named = saved();
        for (Fixture fixture : List.of(first, named)) {
            // Both fixtures keep physical name ORDERS but take a different logical name, Orders.
            fixture.orders.setPhysicalName("ORDERS");
            fixture.orders.setName("Orders");
        }
        // Only the second fixture renames its connection and package. The merge must still match
        // them to the first fixture's SRC and SALES by physical name.
        named.connection("SRC").setPhysicalName("SRC");
        named.connection("SRC").setName("Source");
        named.sourcePackage.setPhysicalName("SALES");
        named.sourcePackage.setName("Sales");

        merge(first, named);

        // The summary has two connections, SRC and DW, because the renamed SRC did not become a
        // third.
        assertEquals(2, summary.getStoreConnections().size());
        assertEquals(1, summary.getStoreConnection("SRC").getConnectionPackages().size());
        assertEquals(1, summary.getStoreConnection("SRC").getConnectionPackage("SALES").getNamespaceElements().size());
        //The copy takes the physical name as its name
        assertEquals("ORDERS", orders(summary).getName());
        // The physical name is moved into the name and left empty on the copy.
        assertEquals("", orders(summary).getPhysicalName());
    }

    @Test
    void dataSetCollidingWithAnotherElementIsLoggedAndSkipped() throws Exception {
        // A namespace already named ORDERS sits in the summary's SRC.SALES, so the ORDERS data set
        // cannot be added there.
        MIRConnectionNamespace clash = new MIRConnectionNamespace();
        clash.setName("ORDERS");
        MIRConnectionPackage sales = addStoreConnection(summary, "SRC", "SALES");
        sales.addNamespaceElement(clash);
        Fixture fixture = saved();

        String output = errorOutput(() -> merge(fixture));

        // The log entry names the data set's path and the kind of element that is in the way.
        assertTrue(output.contains("ERROR BLIB_E0002 Cannot add " + fixture.orders.getPath()) && output.contains("a ConnectionNamespace"), output);
        // The package still holds only the clashing namespace.
        assertEquals(List.of(clash), List.copyOf(sales.getNamespaceElements()));
        //Skipped attributes are no sources of the translated map
        assertTrue(Fixture.summaryMap(total(summary)).getSourceFeatures().isEmpty());
    }

    @Test
    void userQueryOfAReaderIsNotedInTheDataSetDescription() throws Exception {
        Fixture fixture = saved();
        // The user-query flag makes the read map's operation count as SQL text.
        fixture.reader.setUserDefinedQuery(true);
        fixture.readMap.setOperation("SELECT * FROM ORDERS");

        merge(fixture);

        // The description is the model name, followed by "SQL (" + transformation name + ") : " +
        // query, and each line ends with a newline.
        assertEquals("Load\nSQL (Read) : SELECT * FROM ORDERS\n", orders(summary).getDescription());
    }

    @Test
    void mergeAttributesKeepsTheCommentAndAppendsNewDescriptions() {
        MIRModelObject source = new MIRModelObject();
        MIRModelObject dest = new MIRModelObject();
        source.setComment("New");
        dest.setComment("Kept");
        // A blank destination description is replaced by the source's description, while a
        // non-empty comment stays as it is.
        dest.setDescription("  ");
        source.setDescription("Loads orders");
        summarizer.mergeAttributes(source, dest);
        assertEquals("Kept", dest.getComment());
        assertEquals("Loads orders", dest.getDescription());

        dest.setComment("");
        // Trace: " ORDERS " adds nothing to "Loads orders", "Daily" is appended after one space,
        // and " " adds nothing. The now-empty comment takes "New".
        for (String description : List.of(" ORDERS ", "Daily", " ")) {
            source.setDescription(description);
            summarizer.mergeAttributes(source, dest);
        }
        assertEquals("New", dest.getComment());
        assertEquals("Loads orders Daily", dest.getDescription());
    }

    @Test
    void summaryMapsAreReusedByOperationAndContentIdAndEmptyOnesDetached() throws Exception {
        Fixture first = saved(), second = saved();
        //A map whose only source is no connection attribute ends empty
        MIRSummaryMap empty = new MIRSummaryMap();
        empty.addDestinationFeature(first.feature("ORDERS", "ID"));
        empty.addSourceFeature(first.feature("IN", "AMT"));

        // Merging the first fixture twice must reuse its map, so TOTAL gets one map per content:
        // ids "1" and "2".
        merge(first, first, second);

        List<MIRSummaryMap> maps = List.copyOf(total(summary).getDestinationOfSummaryMaps());
        assertEquals(List.of("1", "2"), maps.stream().map(MIRSummaryMap::getExternalContentId).toList());
        assertTrue(orders(summary).getFeature("ID").getDestinationOfSummaryMaps().isEmpty());
    }

    @Test
    void joinRelationshipContextsAreMergedOnce() throws Exception {
        //Contents 1 to 12: "2" is part of "12" but not one of its ids
        Fixture[] fixtures = new Fixture[12];
        for (int i = 0; i < fixtures.length; i++) {
            fixtures[i] = saved();
        }
        Fixture first = fixtures[11], second = fixtures[1];
        addJoin(first, "");
        addJoin(second, "");

        // Merging the first fixture again adds nothing. The second fixture's "2" is appended even
        // though the text "12" contains it.
        merge(first, second, first);

        MIRJoinRelationship join = orders(summary).getLeftOfJoinRelationships().iterator().next();
        assertEquals("ORDERS=>REGIONS", join.getName());
        assertEquals("12, 2", join.getContexts());
    }

    @Test
    void copiedTypeChainsAreFactorizedIntoOneChain() throws Exception {
        Fixture fixture = new Fixture();
        MIRBaseType decimal = new MIRBaseType();
        // MONEY derives from DECIMAL, and both AMOUNT and QTY use MONEY.
        MIRDerivedType money = new MIRDerivedType();
        money.addDerivedFromConcreteType(decimal);
        fixture.model.addType(decimal);
        fixture.model.addType(money);
        fixture.feature("ORDERS", "AMOUNT").addType(money);
        fixture.feature("ORDERS", "QTY").addType(money);
        MIRDiRuntimeContent runtime = runtime(fixture.model);
        // The runtime is listed in the directory, so summarizeDirectory reaches it.
        directory.addFolderContent(runtime);
        save(runtime);

        MIRDiModel result = summarizeDirectory();

        MIRDerivedType type = (MIRDerivedType) orders(result).getFeature("AMOUNT").getType();
        assertSame(type, orders(result).getFeature("QTY").getType());
        // The copied chain appears once in the result's types, base type first.
        assertEquals(List.of(type.getDerivedFromConcreteType(), type), List.copyOf(result.getTypes()));
    }

    @Test
    void runtimeReachedTwiceKeepsOneMapPerOperationAndContent() throws Exception {
        //Listed in the directory and executed by an executable design
        MIRDiDesignContent design = new MIRDiDesignContent();
        design.setExecutable(true);
        directory.addFolderContent(design);
        MIRDiRuntimeContent runtime = runtime(new Fixture().model);
        directory.addFolderContent(runtime);
        // The same runtime is reached twice: as folder content and as the run of an executable
        // design.
        design.addExecutedDiRuntimeContent(runtime);
        save(runtime);

        // Both visits still give TOTAL a single map for its one operation and content.
        assertEquals(1, total(summarizeDirectory()).getDestinationOfSummaryMaps().size());
    }

    @Test
    void directoryWalksFoldersSkipsWhatCannotLoadAndTakesUsageFromStores() throws Exception {
        MIRMetadataOrigin origin = new MIRMetadataOrigin();
        origin.setName("Repository");
        // The origin's name is copied, but the result gets the runtime-summary profile id instead
        // of 7.
        origin.setProfileId(7);
        directory.addMetadataOrigin(origin);
        MIRFolder folder = new MIRFolder();
        directory.addFolderContent(folder);
        //Never saved, so it fails to load; what follows is still summarized
        folder.addFolderContent(new MIRDiRuntimeContent());
        Fixture fixture = new Fixture();
        MIRDiRuntimeContent runtime = runtime(fixture.model);
        folder.addFolderContent(runtime);
        // Store contents tie the folder's connections SRC and DW to named stores. DW's native type
        // is set on the store and expected on the summary connection.
        addStoreContent(folder, "Orders database", runtime, "SRC");
        addStoreContent(folder, "Warehouse", runtime, "DW");
        directory.getConnectionStoreContent("DW").setNativeType("Oracle");
        //The connections are kept under the physical name DW of "Load DW"
        fixture.connection("DW").setPhysicalName("DW");
        // The logical name differs from the physical name, and the result still finds this
        // connection as "DW".
        fixture.connection("DW").setName("Load DW");
        save(runtime);
        //A design that is not executable is skipped
        MIRDiDesignContent design = new MIRDiDesignContent();
        folder.addFolderContent(design);
        MIRDiModel skipped = new MIRDiModel();
        addStoreConnection(skipped, "SKIPPED", "P");
        // The runtime is saved, so it would load, but its design is not executable, so SKIPPED
        // must not reach the result.
        design.addExecutedDiRuntimeContent(runtime(skipped));
        save(design.getExecutedDiRuntimeContents().iterator().next());

        MIRDiModel[] result = new MIRDiModel[1];
        // A one-slot array carries the result out of the lambda, which cannot assign a local
        // variable.
        String output = errorOutput(() -> result[0] = summarizeDirectory());

        assertTrue(output.contains("DEBUG BLIB_D0001 Fail to process summary of runtime"), output);
        assertNull(result[0].getStoreConnection("SKIPPED"));
        // Usage read back from the result is 1 for DW, and the content's clients give SRC 0 and DW
        // 1.
        assertEquals(1, EtlSummarizer.retUsage(result[0].getStoreConnection("DW")));
        assertEquals("Oracle", result[0].getStoreConnection("DW").getNativeType());
        assertEquals(0, result[0].getContent().getClientOfConnection("SRC").getUsage());
        assertEquals(1, result[0].getContent().getClientOfConnection("DW").getUsage());
        assertEquals("Repository", result[0].getMetadataOrigin().getName());
        assertEquals(ProfileIds.META_INTEGRATION_ETL_SUMMARY__RUNTIME_SUMMARY, result[0].getMetadataOrigin().getProfileId());
    }
}
