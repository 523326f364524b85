/*
 * Builds in memory a directory whose folder holds an executable design and two store contents,
 * with the runtime the design executed linked to both stores. It then fills the runtime's model
 * with a reader, a join, a filter, an aggregation and a writer, wired by classifier and feature
 * maps. The public helpers each create one element, attach it to its parent and return it, and the
 * tests reuse them to build their own models. main then calls the summarizer in a fixed order:
 * usage of each store connection, summary links, join relationships, saving the runtime to the
 * cache, and summarizing the directory. Finally it loads the summary model back and prints it.
 */
package MITI.summary.example;

import MITI.MIRException;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMixCache;
import MITI.summary.EtlSummarizer;

import java.util.Set;

/**
 * Builds a small repository in memory: a folder with an executable design whose runtime model
 * loads SALES_BY_REGION.TOTAL = SUM(AMOUNT * QTY) from ORDERS joined with REGIONS, filtered and
 * grouped by REGION. Then it summarizes the lineage and prints the summary model.
 */
public class SummarizeDirectoryExample {
    public static void main(String[] args) throws MIRException {
        // One cache serves the summarizer and the later save and load calls, so the summary
        // content produced by summarizeDirectoryStructure can be read back from it at the end.
        MIRMixCache mixCache = new MIRMixCache();
        EtlSummarizer summarizer = new EtlSummarizer(mixCache, true);

        //The directory: an executable design, the runtime it executed, and the two databases
        MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
        directory.setName("Repository");
        MIRFolder folder = new MIRFolder();
        folder.setName("Sales");
        directory.addFolderContent(folder);
        MIRDiDesignContent design = new MIRDiDesignContent();
        design.setName("Load sales");
        design.setExecutable(true);
        folder.addFolderContent(design);
        MIRDiRuntimeContent runtime = new MIRDiRuntimeContent();
        runtime.setName("Load sales run");
        // The runtime hangs off the design as the runtime it executed and is never added to the
        // folder, so the folder holds the design and the two store contents.
        design.addExecutedDiRuntimeContent(runtime);
        // Each call adds a store content to the folder and a connection whose client is the
        // runtime and whose supplier is that store; SRC and DW match the names of the store
        // connections created in the model below.
        addStoreContent(folder, "Orders database", runtime, "SRC");
        addStoreContent(folder, "Warehouse", runtime, "DW");

        //The runtime model: its store connections and data sets
        MIRDiModel model = new MIRDiModel();
        model.setName("Load sales");
        runtime.addModel(model);
        // ORDERS and REGIONS share the package SALES under SRC, while the target table gets its
        // own connection DW and package MART.
        MIRConnectionPackage sourcePackage = addStoreConnection(model, "SRC", "SALES");
        MIRConnectionDataSet orders = addDataSet(sourcePackage, "ORDERS", "ID", "REGION", "AMOUNT", "QTY");
        MIRConnectionDataSet regions = addDataSet(sourcePackage, "REGIONS", "ID", "NAME");
        MIRConnectionDataSet sales = addDataSet(addStoreConnection(model, "DW", "MART"), "SALES_BY_REGION", "REGION", "TOTAL");

        //A reader feeds the two sides of a join on ORDERS.ID = REGIONS.ID
        MIRReaderTransformation reader = addTransformation(model, new MIRReaderTransformation(), "Read");
        reader.addConnectionDataSet(orders);
        reader.addConnectionDataSet(regions);
        MIRJoinTransformation join = addTransformation(model, new MIRJoinTransformation(), "Join regions");
        // The join's input sets repeat the source columns, but REGIONS_IN calls its key R_ID, so
        // the two sides of the condition ID = R_ID have different names.
        MIRTransformationDataSet left = addDataSet(new MIRTransformationDataSet(), "ORDERS_IN", "ID", "REGION", "AMOUNT", "QTY");
        join.addLeftTransformationDataSet(left);
        MIRTransformationDataSet right = addDataSet(new MIRTransformationDataSet(), "REGIONS_IN", "R_ID", "NAME");
        join.addRightTransformationDataSet(right);
        // ORDERS_IN gets its four columns from ORDERS by name through addCopies; REGIONS_IN needs
        // explicit maps, because addCopies would skip R_ID, which has no namesake in REGIONS.
        addCopies(addClassifierMap(reader, orders, left), orders, left);
        MIRClassifierMap regionsMap = addClassifierMap(reader, regions, right);
        addFeatureMap(regionsMap, right.getFeature("R_ID"), "", regions.getFeature("ID"));
        addFeatureMap(regionsMap, right.getFeature("NAME"), "", regions.getFeature("NAME"));
        // JOINED has no ID column; the key appears only in the condition ON_ID added below.
        MIRTransformationDataSet joined = addDataSet(new MIRTransformationDataSet(), "JOINED", "REGION", "AMOUNT", "QTY");
        join.addTransformationDataSet(joined);
        // The map has both inputs as sources, but addCopies fills JOINED from the left side only,
        // since REGION, AMOUNT and QTY all exist in ORDERS_IN.
        MIRClassifierMap joinMap = addClassifierMap(join, left, joined);
        joinMap.addSourceClassifier(right);
        addCopies(joinMap, left, joined);
        // ON_ID is a feature of JOINED fed by both keys with the text ID = R_ID as its operation;
        // addComparison then attaches the same comparison as an expression whose operands
        // reference those two features.
        MIRFeatureMap conditionMap = addFeatureMap(joinMap, addCondition(joined, "ON_ID"), "ID = R_ID", left.getFeature("ID"), right.getFeature("R_ID"));
        addComparison(conditionMap, left.getFeature("ID"), right.getFeature("R_ID"));

        //A filter on the amount, and the aggregation that sums by region
        MIRFilterTransformation filter = addTransformation(model, new MIRFilterTransformation(), "Positive amounts");
        // FILTERED has no attributes, only the AMOUNT_CHECK condition, whose map reads AMOUNT from
        // JOINED with the operation AMOUNT > 0.
        MIRTransformationDataSet filtered = addDataSet(new MIRTransformationDataSet(), "FILTERED");
        filter.addTransformationDataSet(filtered);
        MIRCondition amountFilter = addCondition(filtered, "AMOUNT_CHECK");
        addFeatureMap(addClassifierMap(filter, joined, filtered), amountFilter, "AMOUNT > 0", joined.getFeature("AMOUNT"));
        // The aggregation reads JOINED directly, not FILTERED; the filter reaches TOTAL only as a
        // control feature of its map, added below.
        MIRAggregationTransformation aggregation = addTransformation(model, new MIRAggregationTransformation(), "Sum by region");
        MIRTransformationDataSet grouped = addDataSet(new MIRTransformationDataSet(), "GROUPED", "REGION", "TOTAL");
        aggregation.addTransformationDataSet(grouped);
        MIRClassifierMap aggregationMap = addClassifierMap(aggregation, joined, grouped);
        // BY_REGION is fed by JOINED.REGION with an empty operation, so it carries the grouping
        // key.
        MIRCondition byRegion = addCondition(grouped, "BY_REGION");
        addFeatureMap(aggregationMap, byRegion, "", joined.getFeature("REGION"));
        addFeatureMap(aggregationMap, grouped.getFeature("REGION"), "", joined.getFeature("REGION"));
        // In Summarizer, the SUM call matches the pattern of aggregate calls, so an expression
        // built from this map is marked aggregated.
        MIRFeatureMap totalMap = addFeatureMap(aggregationMap, grouped.getFeature("TOTAL"), "SUM(AMOUNT * QTY)", joined.getFeature("AMOUNT"), joined.getFeature("QTY"));
        // The grouping and filter conditions are control features of TOTAL's map, not its sources,
        // so neither enters the SUM operation's source list.
        totalMap.addControlFeature(byRegion);
        totalMap.addControlFeature(amountFilter);

        //A writer loads the warehouse table
        MIRWriterTransformation writer = addTransformation(model, new MIRWriterTransformation(), "Write");
        writer.addConnectionDataSet(sales);
        // GROUPED and SALES_BY_REGION both have REGION and TOTAL, so addCopies maps both columns
        // by name.
        addCopies(addClassifierMap(writer, grouped, sales), grouped, sales);

        //The caller's part: usage, summary lineage, joins, save, then summarize the directory
        Set<MIRStoreConnection> connections = model.getStoreConnections();
        for (MIRStoreConnection connection : connections) {
            EtlSummarizer.ensureUsage(connection, EtlSummarizer.detectUsage(connection));
        }
        summarizer.buildSummaryLinks(model);
        summarizer.processJoinRelationship(model);
        // The runtime is saved to the cache after its model is linked and joined, and before the
        // directory is summarized; the directory test in the jobs tests saves it at the same
        // point.
        mixCache.saveModel(runtime);
        MIRLineageSummaryContent summaryContent = summarizer.summarizeDirectoryStructure(directory);

        // Loading the summary content from the cache gives the summary model, which the jobs test
        // also expects to be a MIRDiModel.
        MIRDiModel summary = (MIRDiModel) mixCache.loadModel(summaryContent);
        System.out.println(summary.getName() + " in " + summaryContent.getName() + ", profile " + summary.getMetadataOrigin().getProfileId());
        Set<MIRStoreConnection> summaryConnections = summary.getStoreConnections();
        for (MIRStoreConnection connection : summaryConnections) {
            System.out.println("Store connection " + connection.getName() + ", usage " + EtlSummarizer.retUsage(connection));
            Set<MIRConnectionPackage> packages = connection.getConnectionPackages();
            for (MIRConnectionPackage connectionPackage : packages) {
                Set<MIRNamespaceElement> dataSets = connectionPackage.getNamespaceElements();
                for (MIRNamespaceElement dataSet : dataSets) {
                    printDataSet((MIRConnectionDataSet) dataSet);
                }
            }
        }
    }

    /**
     * Prints each feature's incoming summary maps as the feature, its sources and the operation,
     * marking aggregated maps and putting any control operation on its own line, then the joins in
     * which the data set is the left side; a map from AMOUNT and QTY of ORDERS prints as TOTAL <-
     * ORDERS.AMOUNT, ORDERS.QTY : followed by its operation.
     */
    private static void printDataSet(MIRConnectionDataSet dataSet) {
        System.out.println("  Data set " + dataSet.getName());
        Set<MIRFeature> features = dataSet.getFeatures();
        for (MIRFeature feature : features) {
            Set<MIRSummaryMap> maps = feature.getDestinationOfSummaryMaps();
            for (MIRSummaryMap map : maps) {
                StringBuilder sources = new StringBuilder();
                Set<MIRFeature> sourceFeatures = map.getSourceFeatures();
                for (MIRFeature source : sourceFeatures) {
                    // The builder is empty only before the first source, so the commas fall
                    // between names and never lead.
                    sources.append(sources.length() == 0 ? "" : ", ").append(source.getClassifier().getName()).append(".").append(source.getName());
                }
                System.out.println("    " + feature.getName() + " <- " + sources + " : " + map.getOperation() + (map.getAggregated() ? " (aggregated)" : ""));
                // The tests expect chained controls to be joined by a comma and CRLF; replacing
                // the CRLF keeps the control on one printed line.
                if (!map.getControlOperation().isEmpty()) {
                    System.out.println("      control " + map.getControlOperation().replace("\r\n", " "));
                }
            }
        }
        // Only the joins where this data set is on the left are listed, so each join prints once,
        // under its left data set.
        Set<MIRJoinRelationship> joins = dataSet.getLeftOfJoinRelationships();
        for (MIRJoinRelationship join : joins) {
            System.out.println("    Join " + join.getName() + " on \"" + join.getCondition() + "\" in contexts " + join.getContexts());
        }
    }

    /**
     * The store content goes into the folder, while the connection is linked to the runtime as
     * client and to the store as supplier rather than added to the folder.
     */
    public static void addStoreContent(MIRFolder folder, String name, MIRDiRuntimeContent runtime, String connectionName) {
        MIRStoreContent store = new MIRStoreContent();
        store.setName(name);
        folder.addFolderContent(store);
        MIRConnection connection = new MIRConnection();
        connection.setName(connectionName);
        connection.addClientContent(runtime);
        connection.addSupplierStoreContent(store);
    }

    /**
     * Returns the package rather than the connection, so callers can add data sets to it directly.
     */
    public static MIRConnectionPackage addStoreConnection(MIRDiModel model, String name, String packageName) {
        MIRStoreConnection connection = new MIRStoreConnection();
        connection.setName(name);
        model.addStoreConnection(connection);
        MIRConnectionPackage connectionPackage = new MIRConnectionPackage();
        connectionPackage.setName(packageName);
        connection.addConnectionPackage(connectionPackage);
        return connectionPackage;
    }

    public static MIRConnectionDataSet addDataSet(MIRConnectionPackage connectionPackage, String name, String... attributes) {
        MIRConnectionDataSet dataSet = addDataSet(new MIRConnectionDataSet(), name, attributes);
        connectionPackage.addClassifier(dataSet);
        return dataSet;
    }

    /**
     * Generic, so connection data sets, transformation data sets and query tables come back with
     * their own type; each name becomes a MIRConnectionDataAttribute whatever the data set type,
     * and no names give a data set without attributes.
     */
    public static <T extends MIRClassifier> T addDataSet(T dataSet, String name, String... attributes) {
        dataSet.setName(name);
        for (String attributeName : attributes) {
            MIRConnectionDataAttribute attribute = new MIRConnectionDataAttribute();
            attribute.setName(attributeName);
            dataSet.addFeature(attribute);
        }
        return dataSet;
    }

    /**
     * The condition is added as a feature of the data set, next to its attributes, so getFeature
     * and addCopies see it like any column.
     */
    public static MIRCondition addCondition(MIRClassifier dataSet, String name) {
        MIRCondition condition = new MIRCondition();
        condition.setName(name);
        dataSet.addFeature(condition);
        return condition;
    }

    public static <T extends MIRTransformation> T addTransformation(MIRDiModel model, T transformation, String name) {
        transformation.setName(name);
        model.addTransformation(transformation);
        return transformation;
    }

    public static MIRClassifierMap addClassifierMap(MIRTransformation transformation, MIRClassifier source, MIRClassifier destination) {
        MIRClassifierMap classifierMap = new MIRClassifierMap();
        transformation.addClassifierMap(classifierMap);
        classifierMap.addSourceClassifier(source);
        classifierMap.addDestinationClassifier(destination);
        return classifierMap;
    }

    /**
     * An empty operation marks a plain copy: Summarizer then takes the source expression itself,
     * or with several sources their list in parentheses.
     */
    public static MIRFeatureMap addFeatureMap(MIRClassifierMap classifierMap, MIRFeature destination, String operation, MIRFeature... sources) {
        MIRFeatureMap featureMap = new MIRFeatureMap();
        classifierMap.addFeatureMap(featureMap);
        featureMap.addDestinationFeature(destination);
        featureMap.setOperation(operation);
        for (MIRFeature source : sources) {
            featureMap.addSourceFeature(source);
        }
        return featureMap;
    }

    //Copies each feature of the destination from the source feature of the same name
    public static void addCopies(MIRClassifierMap classifierMap, MIRClassifier source, MIRClassifier destination) {
        // A destination feature with no source feature of the same name gets no map; conditions
        // are features too and get one only when the source has a feature of the same name.
        Set<MIRFeature> destinationFeatures = destination.getFeatures();
        for (MIRFeature feature : destinationFeatures) {
            if (source.getFeature(feature.getName()) != null) {
                addFeatureMap(classifierMap, feature, "", source.getFeature(feature.getName()));
            }
        }
    }

    //The map's expression: an operator node comparing the two features
    public static void addComparison(MIRFeatureMap featureMap, MIRFeature left, MIRFeature right) {
        MIROperatorNode operator = new MIROperatorNode();
        operator.addLeftExpressionNode(elementNode(left));
        operator.addRightExpressionNode(elementNode(right));
        // The expression holds the single operator node and is attached to the feature map next to
        // its text operation, without replacing it.
        MIRExpression expression = new MIRExpression();
        expression.addExpressionNode(operator);
        featureMap.addExpression(expression);
    }

    /**
     * Each operand is an element node with one name part referencing the feature; the source
     * element type is a fixed code that every node gets.
     */
    private static MIRElementNode elementNode(MIRFeature feature) {
        MIRElementNamePart namePart = new MIRElementNamePart();
        namePart.setSourceElementType((short) 77);
        namePart.addReferencedElement(feature);
        MIRElementNode node = new MIRElementNode();
        node.addElementNamePart(namePart);
        return node;
    }
}
