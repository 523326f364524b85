/*
 * Builds lineage summaries for ETL mapping models and merges them into one summary model for a
 * directory structure. The trace methods walk feature maps backwards from a destination feature
 * and collect its source, control and masked features on a MIRSummaryMap. The inherited
 * buildSummaryExpression then turns the per-feature entries in the shared featureSummaries map
 * into the map's operation, so every caller clears featureSummaries after reading a result.
 * summarizeDirectoryStructure creates the summary content and model, walks folders down to runtime
 * contents and calls summarizeModel on each loaded model. summarizeModel copies store connections,
 * classifiers and attributes into the summary model, records each source attribute with its copy
 * in featureAttributes, merges join relationships and re-creates summary maps between the copies.
 * Connection usage codes are combined with addUsage and written back through ensureUsage.
 */
package MITI.summary;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.profiles.ProfileIds;
import MITI.lineage.links.ModelLineageAugmenter;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRSummaryUtil.SUMMY;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRCallTransformation;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConcreteType;
import MITI.sdk.MIRCondition;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionNamespace;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiDesignContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRDiRuntimeContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRElementType;
import MITI.sdk.MIREmbeddedCallStep;
import MITI.sdk.MIREmbeddedCallTransformation;
import MITI.sdk.MIRExpression;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRJoinCondition;
import MITI.sdk.MIRJoinRelationship;
import MITI.sdk.MIRJoinTransformation;
import MITI.sdk.MIRLineageSummaryContent;
import MITI.sdk.MIRLookupTransformation;
import MITI.sdk.MIRMappingModel;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRNamespace;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperatorNode;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryJoin;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRReaderTransformation;
import MITI.sdk.MIRSqlQuery;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStructuralFeature;
import MITI.sdk.MIRSummaryMap;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationDataSet;
import MITI.sdk.MIRType;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.util.ObjectCollector;
import MITI.util.EscapedStringTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * Summarizer for ETL mapping models. It works in two phases. The buildSummaryLinks and
 * processJoinRelationship methods write summary maps and join relationships into a single mapping
 * model. summarizeDirectoryStructure and the methods it reaches then merge those results from
 * every runtime model into one new summary model. The instance keeps state between calls
 * (featureAttributes, printFullyQualifiedNames), so one instance carries results from one runtime
 * model into the next.
 */
public class EtlSummarizer extends Summarizer {

    /**
     * Name given to the lineage summary content that summarizeDirectoryStructure adds to the
     * directory model.
     */
    public static final String SUMMARY_CONTENT_NAME = "Summary Content";
    /**
     * Name given to the summary model created inside that content.
     */
    public static final String SUMMARY_MODEL_NAME = "Summary Model";
    /**
     * Kept alongside the reference passed to the superclass because this class uses it directly:
     * getContentId reads object identifiers from it, summarizeRuntime loads and releases runtime
     * models through it, and summarizeDirectoryStructure saves the summary content and releases
     * the summary model with it.
     */
    private MIRMixCache mixCache;
    /**
     * Maps each attribute of a source classifier to the attribute that stands for it in the
     * summary model. mergeClassifier fills it, and summarizeModel reads it to redirect summary map
     * ends onto the copies. Nothing in this class removes entries, so matching features from
     * successive runtime models all point to the same summary attribute. Insertion order is kept.
     */
    private LinkedHashMap<MIRFeature, MIRConnectionDataAttribute> featureAttributes = new LinkedHashMap<MIRFeature, MIRConnectionDataAttribute>();
    /**
     * Passed to every buildSummaryExpression call made here. Only buildSummaryLinks(MIRDiModel,
     * boolean) sets it, and the value stays in force for later calls on the same instance.
     */
    private boolean printFullyQualifiedNames = false;

    /**
     * Passes both arguments to Summarizer and keeps its own reference to the cache for the
     * loading, saving and identifier calls made in this class.
     */
    public EtlSummarizer(MIRMixCache mixCache, boolean preserveIsPassThrough) {
        super(mixCache, preserveIsPassThrough);
        this.mixCache = mixCache;
    }

    /**
     * Returns the same profile id whatever model is passed.
     */
    public int getModelProfileId(MIRModel model) {
        return ProfileIds.META_INTEGRATION;
    }

    //Combine two usage codes into one
    public static byte addUsage(byte usage1, byte usage2) {
        // Combines usage codes, where 0 is a source (the "Source" cases in detectUsage), 1 is a
        // sink and 2 is both. Any other first value, such as the -1 start value, works as "nothing
        // yet" and returns the second code as it is. A 2 in either place wins, and a 0 with a 1
        // gives 2. Examples: addUsage(-1, 1) = 1, addUsage(1, 0) = 2, addUsage(0, 0) = 0. When the
        // second code is unknown, the first is kept, and two unknown codes give -1. Each code
        // combined with itself gives itself, so repeated input does no harm.
        switch (usage1) {
        case 0:
            switch (usage2) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 2;
            default:
                return 0;
            }
        case 1:
            switch (usage2) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 1;
            }
        case 2:
            return 2;
        default:
            switch (usage2) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
            }
        }
    }

    //Usage derived from the mapping model links of the connection
    public static byte retUsage(MIRStoreConnection connection) {
        // Reads the usage back from the mapping model links. A source link alone gives 0, a
        // destination link alone gives 1, and both give 2. No link also gives 0, so 0 here cannot
        // tell "source" from "unlinked".
        byte usage = 0;
        if (connection.getSourceOfMappingModel() != null) {
            if (connection.getDestinationOfMappingModel() != null) {
                usage = 2;
            } else {
                usage = 0;
            }
        } else if (connection.getDestinationOfMappingModel() != null) {
            usage = 1;
        }
        return usage;
    }

    /**
     * Writes a usage code into the model. It adds the missing source and/or destination link to
     * the parent mapping model, so that retUsage reads the same code back. It also sets the usage
     * of the content's client connection that matches this store connection. A -1 code adds no
     * link, and the client connection receives 0 instead.
     */
    public static void ensureUsage(MIRStoreConnection connection, byte usage) {
        MIRMappingModel mappingModel = null;
        MIRObject parent = connection.getParent();
        //Verify the parent is a mapping model
        if (parent.isInstanceOf((short) 80)) {
            mappingModel = (MIRMappingModel) parent;
            // Links are added only when absent, so calling again with the same usage does not
            // duplicate them. Usage 2 adds both.
            if (usage == 0 || usage == 2) {
                if (connection.getSourceOfMappingModel() == null) {
                    connection.addSourceOfMappingModel(mappingModel);
                }
            }
            if (usage == 1 || usage == 2) {
                if (connection.getDestinationOfMappingModel() == null) {
                    connection.addDestinationOfMappingModel(mappingModel);
                }
            }
            MIRContent content = mappingModel.getContent();
            if (content != null) {
                // The client connection is looked up by the store connection's physical name, or
                // by its plain name when the physical name is empty.
                MIRConnection partialConnection = content.getClientOfConnection(connection.getPhysicalName().isEmpty() ? connection.getName() : connection.getPhysicalName());
                if (partialConnection != null) {
                    partialConnection.setUsage(usage == -1 ? (byte) 0 : usage);
                }
            }
        }
    }

    /**
     * Folds into the given code whatever role this one classifier plays, then returns the result.
     * Each role found is passed through addUsage: feeding maps or controlling maps count as source
     * (0), and receiving a map counts as sink (1). Which test applies depends on the classifier's
     * element type and, for data sets, on the transformation they are connected to.
     */
    public static byte detectUsage(byte usage, MIRClassifier classifier) {
        if (classifier.isInstanceOf((short) 254)) {
            MIRConnectionDataSet dataSet = (MIRConnectionDataSet) classifier;
            MIRConnectedTransformation transformation = dataSet.getConnectedTransformation();

            // With a connected transformation, the transformation's own type decides. Two
            // transformation types mark the data set as a source and one marks it as a sink. The
            // fourth type is resolved map by map below. Any other type adds nothing.
            if (transformation != null) {
                if (transformation.isInstanceOf((short) 251)
                        || transformation.isInstanceOf((short) 241)) {
                    //Source
                    usage = addUsage(usage, (byte) 0);
                } else if (transformation.isInstanceOf((short) 260)) {
                    //Sink
                    usage = addUsage(usage, (byte) 1);
                } else if (transformation.isInstanceOf((short) 238)) {
                    // Each classifier map of the transformation is checked on its own. If the data
                    // set is a source of one map and the destination of another, the 0 and the 1
                    // combine to 2.
                    Set<MIRClassifierMap> classifierMaps = transformation.getClassifierMaps();
                    for (MIRClassifierMap classifierMap : classifierMaps) {
                        if (classifierMap.containsSourceClassifier(dataSet)) {
                            //Source
                            usage = addUsage(usage, (byte) 0);
                        } else if (classifierMap.getDestinationClassifier() == dataSet) {
                            //Sink
                            usage = addUsage(usage, (byte) 1);
                        }
                    }
                }
            } else {
                // Without a connected transformation, the data set's own classifier maps decide.
                // Being a source or a control of any map counts as source, and being a destination
                // counts as sink. Both together give 2.
                if ((dataSet.getSourceOfClassifierMapCount() > 0) ||
                    (dataSet.getControlOfClassifierMapCount() > 0)) {
                    //Source
                    usage = addUsage(usage, (byte) 0);
                }
                if (dataSet.getDestinationOfClassifierMap() != null) {
                    //Sink
                    usage = addUsage(usage, (byte) 1);
                }
            }
        } else if (classifier.isInstanceOf((short) 243)) {
            //Sql Query
            MIRQueryTable queryTable = (MIRQueryTable) classifier;
            // For query tables, feeding an embedded transformation or being a source of a
            // classifier map counts as source. Receiving the output of an embedded transformation
            // counts as sink.
            if ((queryTable.getInputOfEmbeddedTransformation() != null) ||
                (queryTable.getSourceOfClassifierMapCount() > 0)) {
                //Source
                usage = addUsage(usage, (byte) 0);
            }
            if (queryTable.getOutputOfEmbeddedTransformation() != null) {
                //Sink
                usage = addUsage(usage, (byte) 1);
            }
        } else {
            // Any other classifier is judged only by its classifier maps: a destination map means
            // sink and a source map means source.
            if (classifier.getDestinationOfClassifierMap() != null) {
                //Sink
                usage = addUsage(usage, (byte) 1);
            }
            if (classifier.getSourceOfClassifierMapCount() > 0) {
                //Source
                usage = addUsage(usage, (byte) 0);
            }
        }
        return usage;
    }

    public static byte detectUsage(MIRStoreConnection connection) throws MIRException {
        // Starts from -1 so that a connection whose classifiers show no role returns -1 rather
        // than a source code.
        byte usage = -1;

        // The collector gathers, during the depth traversal of the connection, the objects of the
        // single element type it was given. Those objects are then read as connection namespaces.
        ObjectCollector visitedElements = new ObjectCollector(new short[]{321});

        connection.depthTraversal(visitedElements);

        Set<MIRConnectionNamespace> connectionNamespaces = visitedElements.getObjects();
        // Each namespace contributes its own elements, its imported elements and its classifiers.
        // A classifier reached through more than one of these sets only repeats a code, which
        // addUsage leaves unchanged.
        for (MIRConnectionNamespace connectionNamespace : connectionNamespaces) {
            Set<MIRNamespaceElement> namespaceElements = connectionNamespace.getNamespaceElements();
            for (MIRNamespaceElement namespaceElement : namespaceElements) {
                if (namespaceElement.isInstanceOf((short) 75)) {
                    usage = addUsage(usage, detectUsage(usage, (MIRClassifier) namespaceElement));
                }
            }
            namespaceElements = connectionNamespace.getImportedNamespaceElements();
            for (MIRNamespaceElement namespaceElement : namespaceElements) {
                if (namespaceElement.isInstanceOf((short) 75)) {
                    usage = addUsage(usage, detectUsage(usage, (MIRClassifier) namespaceElement));
                }
            }

            Set<MIRClassifier> classifiers = connectionNamespace.getClassifiers();
            for (MIRClassifier classifier : classifiers) {
                usage = addUsage(usage, detectUsage(usage, classifier));
            }
        }
        // Connection packages attached directly to the connection are scanned as well, through
        // their classifiers and their classifier-typed namespace elements.
        Set<MIRConnectionPackage> connectionPackages = connection.getConnectionPackages();
        for (MIRConnectionPackage connectionPackage : connectionPackages) {
            Set<MIRClassifier> classifiers = connectionPackage.getClassifiers();
            for (MIRClassifier classifier : classifiers) {
                usage = addUsage(usage, detectUsage(usage, classifier));
            }
            Set<MIRNamespaceElement> namespaceElements = connectionPackage.getNamespaceElements();
            for (MIRNamespaceElement namespaceElement : namespaceElements) {
                if (namespaceElement.isInstanceOf((short) 75)) {
                    usage = addUsage(usage, detectUsage(usage, (MIRClassifier) namespaceElement));
                }
            }
        }
        return usage;
    }

    private static byte ensureSummaryUsage(MIRDirectoryStructureModel directoryStructureModel, MIRStoreConnection connection) {
        // Derives a summary connection's usage from the directory store content it points to, then
        // writes the result with ensureUsage. The start value -1 remains when no content is found
        // or the content has no connections.
        byte usage = -1;

        // The store content is searched in order: first as a connection store content by name;
        // then as a folder content by name that passes the type check; then as the supplier store
        // content of the root model content's client connection that matches the connection's
        // physical name. The search stops at the first hit.
        MIRStoreContent content = directoryStructureModel.getConnectionStoreContent(connection.getName());
        if (content == null) {
            MIRFolderContent fc = directoryStructureModel.getFolderContent(connection.getName());
            if ((fc != null) && fc.isInstanceOf((short) 295)) {
                content = (MIRStoreContent) fc;
            } else {
                if (connection.getRootModel().getContent() != null) {
                    MIRConnection partialConnection = connection.getRootModel().getContent().getClientOfConnection(MIRBridgeLib.getPhysicalName(connection));
                    if (partialConnection != null) {
                        content = partialConnection.getSupplierStoreContent();
                    }
                }
            }
        }

        // Every client and supplier connection of the store content contributes its recorded
        // usage. For example, one client at 0 and another at 1 give 2.
        if (content != null) {
            Set<MIRConnection> clientConnections = content.getClientOfConnections();
            for (MIRConnection sc : clientConnections) {
                usage = addUsage(usage, sc.getUsage());
            }
            Set<MIRConnection> supplierConnections = content.getSupplierOfConnections();
            for (MIRConnection sc : supplierConnections) {
                usage = addUsage(usage, sc.getUsage());
            }
        }
        // Written back even when the result is -1. In that case ensureUsage adds no links and
        // stores 0 on the matching client connection.
        EtlSummarizer.ensureUsage(connection, usage);

        return usage;
    }

    private static void summarizeDescriptions(MIRFeatureMap feature, MIRSummaryMap map) {
        //Summarize the transformation description
        if (!feature.getDescription().isEmpty() && map.getDescription().contains(feature.getDescription()) == false) {
            map.setDescription(map.getDescription() + (map.getDescription().isEmpty() ? "" : ".") + feature.getDescription());
        }
    }

    protected LinkedHashSet<MIRFeature> traceDataFeature(MIRFeature feature) {
        // Returns the data leaves upstream of a feature, in the order they were first reached,
        // starting with an empty visited set.
        LinkedHashSet<MIRFeature> dataFeatures = new LinkedHashSet<MIRFeature>();
        traceDataFeature(feature, new LinkedHashSet<MIRFeature>(), dataFeatures);
        return dataFeatures;
    }

    /**
     * Recurses from a feature through the maps that feed it into their source features. Control
     * features are not followed. A feature with no incoming map is a leaf, and it is kept only if
     * it passes the element-type check. The visited set stops cycles and revisits of shared
     * inputs, and the null check lets a null source end that branch.
     */
    protected void traceDataFeature(MIRFeature feature, LinkedHashSet<MIRFeature> visited, LinkedHashSet<MIRFeature> dataFeatures) {
        //Check for infinite recursion
        if (feature != null && !visited.contains(feature)) {
            //Add visited features
            visited.add(feature);

            //Imputed features
            if (feature.getDestinationOfFeatureMapCount() == 0) {
                //Verify if type of feature
                if (feature.isInstanceOf((short) 261) &&
                    !dataFeatures.contains(feature)) {
                    //Add data signature
                    dataFeatures.add(feature);
                }
            } else {
                Set<MIRFeatureMap> featureMaps = feature.getDestinationOfFeatureMaps();
                for (MIRFeatureMap featureMap : featureMaps) {
                    Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
                    for (MIRFeature sourceFeature : sourceFeatures) {
                        traceDataFeature(sourceFeature, visited, dataFeatures);
                    }
                }
            }
        }
    }

    /**
     * Starts a trace with masking off and a fresh masked-visited set. Passing null for
     * controlVisited limits the trace to source features.
     */
    protected void traceFeature(MIRFeature feature, MIRSummaryMap map, boolean sourceTrace, LinkedHashSet<MIRFeature> sourceVisited, LinkedHashSet<MIRFeature> controlVisited) {
        traceFeature(feature, map, sourceTrace, false, sourceVisited, controlVisited, new LinkedHashSet<MIRFeature>());
    }

    /**
     * Walks feature maps backwards from a feature and fills the summary map. In source mode
     * (sourceTrace true), data leaves become source features. In control mode, they become control
     * features. Once a feature carrying a Masking property value is passed, maskTrace stays true
     * for everything upstream of it on that branch. The parameter is local, so sibling branches
     * are unaffected. While maskTrace is true, visited features go to maskVisited instead of
     * sourceVisited, and leaves are also recorded as masked. A feature reached again in the
     * opposite mask state produces a maskedConflict entry and is not descended.
     */
    protected void traceFeature(MIRFeature feature, MIRSummaryMap map, boolean sourceTrace, boolean maskTrace,
                                LinkedHashSet<MIRFeature> sourceVisited, LinkedHashSet<MIRFeature> controlVisited, LinkedHashSet<MIRFeature> maskVisited) {
        //If controlVisited is NULL the trace is only for source features
        if (!sourceTrace && controlVisited == null) {
            // A control-mode call with no control set returns at once. Because of this, the trace
            // started by getTraceFeaturesFullyQualifiedNames, which passes null, never descends
            // control branches.
            return;
        }
        // Which visited set counts depends on the mode. In source mode only sourceVisited is
        // checked here, and maskVisited is tested separately below.
        boolean alreadyVisited = sourceTrace ? sourceVisited.contains(feature) : controlVisited.contains(feature);
        boolean visitedMasked = maskVisited.contains(feature);
        //Handle masked decorations
        if (sourceTrace && ((alreadyVisited && !visitedMasked && maskTrace) || (visitedMasked && !maskTrace))) {
            LinkedHashSet<MIRFeature> dataFeatures = traceDataFeature(feature);
            //Trace reached a feature collected before
            StringBuilder features = new StringBuilder();
            // A masked path marks the feature in maskVisited the first time, so a later masked
            // arrival is treated as already visited instead of conflicting again.
            if (!visitedMasked && maskTrace) {
                maskVisited.add(feature);
            }
            // On a masked arrival, every data leaf upstream also becomes a masked feature of the
            // map, without duplicates.
            for (MIRFeature dataFeature : dataFeatures) {
                if (!visitedMasked && maskTrace) {
                    if (!map.containsMaskedFeature(dataFeature)) {
                        map.addMaskedFeature(dataFeature);
                    }
                }
                // Builds a comma list of leaf names, such as "a,b". Names are plain, not
                // qualified.
                features.append(features.length() == 0 ? dataFeature.getName() : ("," + dataFeature.getName()));
            }
            //Add control operation
            if (features.length() > 0) {
                // Each control entry is a JSON-like object. Entries are joined with ",\r\n", and
                // processDataSet and buildSummaryLinks(MIRSqlQuery) later wrap the whole text in
                // brackets. The leaf names are inserted as they are.
                String operation = String.format("{\"type\":\"maskedConflict\", \"sources\":\"%s\"}", features.toString());
                map.setControlOperation(map.getControlOperation().isEmpty() ? operation : String.format("%s,\r\n%s", map.getControlOperation(), operation));
            }
        } else {
            //Check for infinite recursion
            if (feature != null && (sourceTrace ? (!alreadyVisited && !visitedMasked) : (!controlVisited.contains(feature)))) {
                //Add visited features
                if (sourceTrace) {
                    // A masked visit is recorded only in maskVisited, so the same feature can
                    // still be reached later by an unmasked path, which then takes the conflict
                    // branch above.
                    if (maskTrace) {
                        maskVisited.add(feature);
                    } else {
                        sourceVisited.add(feature);
                    }
                } else {
                    controlVisited.add(feature);
                }
                //Check if feature is masked
                MIRPropertyType ptype = MIRUdpLib.fetchPropertyType(feature.getRootModel(), feature.getElementType(), "Masking", (byte) 0, "INFA", "", "SQL_VARCHAR", false);
                if (ptype != null) {
                    MIRPropertyValue pvalue = MIRUdpLib.getPropertyValue(ptype, feature);
                    if (pvalue != null) {
                        maskTrace = true;
                        // The decoration is "M(" + value + ")". For example, a value of "hash"
                        // gives "M(hash)". A second, different decoration is appended after ", ",
                        // and one already present in the text is not added again.
                        String strMask = "M(" + pvalue.getValue() + ")";
                        //Add description
                        if (!strMask.isEmpty() && (map.getDecorations().indexOf(strMask) == -1)) {
                            map.setDecorations((map.getDecorations() + (map.getDecorations().isEmpty() ? "" : ", ") + strMask));
                        }
                    }
                }
                //Imputed feature
                if (feature.getDestinationOfFeatureMapCount() == 0) {
                    //Verify if type of feature
                    if (feature.isInstanceOf((short) 261)) {
                        // A data leaf is added to the map only if it is not the map's own
                        // destination feature. That check keeps a feature from being listed as its
                        // own source. Additions are checked first, so each feature appears once in
                        // each list.
                        if (map.getDestinationFeature() != feature) {
                            //Add data signature
                            if (sourceTrace) {
                                if (!map.containsSourceFeature(feature)) {
                                    map.addSourceFeature(feature);
                                }
                                if (maskTrace) {
                                    if (!map.containsMaskedFeature(feature)) {
                                        map.addMaskedFeature(feature);
                                    }
                                }
                            } else {
                                if (!map.containsControlFeature(feature)) {
                                    map.addControlFeature(feature);
                                }
                            }
                        }
                    } else {
                        //Check if the summary feature operation was already processed
                        if (featureSummaries.get(feature) == null) {
                            // A leaf that fails the data type check seeds featureSummaries once
                            // with its initial value, or with "" if it has no such value.
                            // buildSummaryExpression then finds an entry for it. An entry already
                            // present, for example from an earlier path, is kept.
                            String operation = "";
                            //If structural feature add initial value to the operation
                            if (feature.isInstanceOf((short) 99)) {
                                operation = ((MIRStructuralFeature) feature).getInitialValue();
                            }
                            featureSummaries.put(feature, new SummaryExpression(operation, false, false));
                        }
                    }
                } else {
                    Set<MIRFeatureMap> featureMaps = feature.getDestinationOfFeatureMaps();
                    for (MIRFeatureMap featureMap : featureMaps) {
                        //Set bulk attribute
                        if (sourceVisited.size() + maskVisited.size() == 1) {
                            map.setBulk(true);
                        }

                        //Summarize the feature map description
                        EtlSummarizer.summarizeDescriptions(featureMap, map);

                        //Summarize bulk attribute
                        if (sourceTrace) {
                            // In source mode, the map is bulk only if every feature map passed
                            // through is bulk. A single non-bulk map makes the whole summary
                            // non-bulk.
                            map.setBulk((map.getBulk() && featureMap.getBulk()));
                        }

                        // A feature map with neither source nor control features ends the walk.
                        // Its own operation becomes the feature's expression, and an entry already
                        // in featureSummaries is not replaced.
                        if (featureMap.getSourceFeatureCount() == 0 && featureMap.getControlFeatureCount() == 0) {
                            //Check if the summary feature operation was already processed
                            if (featureSummaries.get(feature) == null) {
                                String operation = featureMap.getOperation();
                                featureSummaries.put(feature, new SummaryExpression(operation, false, false));
                            }
                        } else {
                            //Collect feature map source features
                            Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
                            for (MIRFeature sourceFeature : sourceFeatures) {
                                traceFeature(sourceFeature, map, sourceTrace, maskTrace, sourceVisited, controlVisited, maskVisited);
                            }
                            // Control features of a map are followed only when a control set was
                            // supplied. With null, the branch is skipped, and so are its
                            // control-link entries.
                            if (controlVisited != null) {
                                //Collect feature map control features
                                Set<MIRFeature> controlFeatures = featureMap.getControlFeatures();
                                for (MIRFeature controlFeature : controlFeatures) {
                                    // Unvisited controls that pass the element-type check first
                                    // get a control-link entry from summarizeControlLinks. A
                                    // MIRException there is logged at debug level and the trace
                                    // goes on without that entry.
                                    if (!controlVisited.contains(controlFeature) &&
                                        controlFeature.isInstanceOf((short) 84)) {
                                        try {
                                            summarizeControlLinks(controlFeature, featureMap, map);
                                        } catch (MIRException e) {
                                            BLIB.DBG_DEBUG.log(e);
                                        }
                                    }
                                    // Controls are traced in control mode whether or not they
                                    // produced an entry. The current mask state and all three
                                    // visited sets are shared with the caller.
                                    traceFeature(controlFeature, map, false, maskTrace, sourceVisited, controlVisited, maskVisited);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //Detect the kind of query filter from the SQL keywords in the name
    short getQueryFilterElementType(String featureName) {
        // Looks for SQL keywords in the name, checked in the order WHERE, GROUP BY, JOIN, ORDER
        // BY; the first match wins. For example, "SELECT ... JOIN ... WHERE ..." returns the WHERE
        // code. The caller upper-cases the name, which makes the match case-insensitive. A name
        // with none of the keywords returns 0, meaning the type is not determined.
        short elementType = 0;
        if (featureName.contains("WHERE")) {
            elementType = 89;

        } else if (featureName.contains("GROUP BY")) {
            elementType = 65;
        } else if (featureName.contains("JOIN")) {
            elementType = 92;
        } else if (featureName.contains("ORDER BY")) {
            elementType = 253;
        }
        return elementType;
    }

    /**
     * Builds a control-operation entry for a control feature from the map that feeds it. The
     * transformation type of that map's classifier map selects a control group code. If that gives
     * 0, keywords in the feature name decide, with the shape of the map's sources as a last
     * resort. The entry {"type", "formula", "sources"} is then appended to the summary map's
     * control operation. A feature with no incoming map, or one whose group stays 0, adds nothing.
     */
    void summarizeControlLinks(MIRFeature feature, MIRFeatureMap operationFeatureMap, MIRSummaryMap map) throws MIRException {
        MIRFeatureMap featureMap = feature.getDestinationOfFeatureMap();
        if (featureMap == null) {
            return;
        }
        MIRTransformation transformation = featureMap.getClassifierMap().getTransformation();
        short elementType = 0;
        if (transformation != null) {
            // Four transformation types map straight to a group code. One more type is resolved
            // from the feature name through getQueryFilterElementType and, failing that, from the
            // feature's own element type. Any other type leaves 0 for the name fallback below.
            switch (transformation.getElementType()) {
            case 219:
                elementType = 65;
                break;
            case 237:
                elementType = 89;
                break;
            case 240:
                elementType = 92;
                break;
            case 241:
                elementType = 92;
                break;
            case 318:
                elementType = getQueryFilterElementType(feature.getName().toUpperCase());
                //if the filter type can not be determined using the feature name we try to use the feature type
                if (elementType == 0) {
                    switch (feature.getElementType()) {
                    case 333:
                        elementType = 89;
                        break;
                    case 334:
                        elementType = 92;
                        break;
                    default:
                        //We do not check all the possible cases so we use the default case
                    }
                }
                break;
            default:
                break;
            }
        }
        if (elementType == 0) {
            //Unknown type try to determine the control group name based on feature
            //Invalid transformation, check the feature name
            String featureName = feature.getName().toLowerCase();
            if (featureName.contains("filter")) {
                elementType = 89;
            } else if (featureName.contains("group")) {
                elementType = 65;
            } else if (featureName.contains("join") || featureName.contains("lookup")) {
                elementType = 92;
            } else if (featureName.contains("sql")) {
                elementType = 318;
            } else if ((featureMap.getSourceFeatureCount() > 0)) {
                long countFeaturesWithLineage = featureMap.getSourceFeatures().stream()
                                                          .filter(f -> f.isInstanceOf((short) 255))
                                                          .count();
                //If there are not ETL based sources assume the feature is an operation over a data source
                if (countFeaturesWithLineage == 0) {
                    elementType = 318;
                }
            }
        }
        //If elementtype has been found imped the summarisation
        if (elementType != 0) {
            // The formula is the control map's own operation. If that is empty and the group is
            // the one named "Group", the destination map's operation is borrowed, but only when it
            // contains "count(" in any case. Example: "COUNT(order_id)" qualifies, while "SUM(x)"
            // leaves the formula empty.
            StringBuilder operation = new StringBuilder(featureMap.getOperation());
            if (operation.length() == 0) {
                //Special cases the operations is given by the target feature operation in operationFeatureMap
                if (elementType == 65 && operationFeatureMap != null) {
                    if (operationFeatureMap.getOperation().toLowerCase().contains("count(")) {
                        operation.append(operationFeatureMap.getOperation());
                    }
                }
            }
            // When no operation was found, the formula becomes the comma list of the control map's
            // source feature names, such as "region,year".
            if (operation.length() == 0) {
                //If the control link does not have an operation the operation is the sources of the control link features
                featureMap.getSourceFeatures().stream()
                          .forEach(f -> operation.append((operation.length() == 0 ? f.getName() : ("," + f.getName()))));
            }
            // Sources are resolved through a full upstream trace and given at least two levels of
            // qualification, so they read as classifier.feature at minimum.
            String sourceFeatures = getTraceFeaturesFullyQualifiedNames(featureMap.getSourceFeatures());
            String description = String.format("{\"type\":\"%s\", \"formula\":\"%s\", \"sources\":\"%s\"}", getControlGroupName(elementType), operation, sourceFeatures);
            //Add control operation
            map.setControlOperation(map.getControlOperation().isEmpty() ? description : String.format("%s,\r\n%s", map.getControlOperation(), description));
        }
    }

    /**
     * For each feature, traces its data leaves into a temporary summary map, names them with at
     * least classifier-level qualification and appends them to a comma list. The temporary map is
     * then deleted. One feature kind is traced with traceForSourceFeature and the rest with
     * traceFeature in source-only mode. Those traces may still add entries to the shared
     * featureSummaries.
     */
    String getTraceFeaturesFullyQualifiedNames(Set<MIRFeature> features) {
        StringBuilder strFeatures = new StringBuilder();
        for (MIRFeature f : features) {
            MIRSummaryMap sm = new MIRSummaryMap();
            //Generate the list of source features
            if (f.isInstanceOf((short) 334)) {
                traceForSourceFeature(f, sm, true, new LinkedHashSet<MIRFeature>(),
                                      new LinkedHashSet<MIRFeature>());
            } else {
                traceFeature(f, sm, true, new LinkedHashSet<MIRFeature>(),
                             null);
            }
            //Build the list of feature names
            TreeMap<MIRFeature, String> sourcesFullyQualifiedNames = buildFullyQualifiedNames(sm, true);
            // Names follow the trace order of each map's source features. Features traced from
            // different inputs are simply concatenated, so a leaf shared by two inputs can appear
            // twice.
            for (MIRFeature df : sm.getSourceFeatures()) {
                String featureName = sourcesFullyQualifiedNames.get(df);
                strFeatures.append((strFeatures.length() == 0 ? featureName : ("," + featureName)));
            }
            sm.delete();
        }
        return strFeatures.toString();
    }

    /**
     * Maps a group code to the name written in the "type" field. Two codes share "Group", and the
     * codes not listed fall back to the element type name from MIRElementType.
     */
    String getControlGroupName(short elementType) {
        //Some control elements required special names
        switch (elementType) {
        case 65:
        case 340:
            return "Group";
        case 253:
            return "Sort";
        case 318:
            return "Sql";
        default:
            return MIRElementType.getName(elementType);
        }
    }

    /**
     * Source trace used for query columns and certain join features. Unlike traceFeature, it stops
     * at features of summary tables as well as at features with no incoming map. It follows
     * control features that carry lineage option 128 or pass the element-type check. It does no
     * masking and does not seed featureSummaries.
     */
    void traceForSourceFeature(MIRFeature feature, MIRSummaryMap map, boolean sourceTrace, LinkedHashSet<MIRFeature> sourceVisited, LinkedHashSet<MIRFeature> controlVisited) {
        //Check for infinite recursion
        if (feature == null || (sourceTrace ? sourceVisited.contains(feature) : controlVisited.contains(feature))) {
            return;
        }
        // The map's destination feature is never added as its own source, even when the walk stops
        // on it.
        boolean isSummaryFeature = (feature == map.getDestinationFeature());
        boolean imputedFeature = feature.isInstanceOf((short) 261) || feature.isInstanceOf((short) 242) || feature.isInstanceOf((short) 329);
        //Add visited features
        if (sourceTrace) {
            sourceVisited.add(feature);
        } else {
            controlVisited.add(feature);
        }
        //Imputed feature
        if (imputedFeature && !isSummaryFeature && isSummaryTable(feature.getClassifier()) || (feature.getDestinationOfFeatureMaps().size() <= 0)) {
            if (!isSummaryFeature) {
                //Add data signature
                if (sourceTrace) {
                    if (!map.containsSourceFeature(feature)) {
                        map.addSourceFeature(feature);
                    }
                } else {
                    if (!map.containsControlFeature(feature)) {
                        map.addControlFeature(feature);
                    }
                }
            }
        } else {
            ArrayList<MIRFeatureMap> featureMaps = new ArrayList<MIRFeatureMap>(feature.getDestinationOfFeatureMaps());
            for (MIRFeatureMap featureMap : featureMaps) {
                //Set bulk attribute
                if (sourceVisited.size() == 1) {
                    map.setBulk(true);
                }

                //Summarize the feature map description
                EtlSummarizer.summarizeDescriptions(featureMap, map);

                //Summarize bulk attribute
                if (sourceTrace) {
                    map.setBulk((map.getBulk() && featureMap.getBulk()));
                }

                //Collect feature map source features
                Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
                for (MIRFeature sourceFeature : sourceFeatures) {
                    traceForSourceFeature(sourceFeature, map, sourceTrace, sourceVisited, controlVisited);
                }
                //Collect feature map control features
                Set<MIRFeature> controlFeatures = featureMap.getControlFeatures();
                for (MIRFeature controlFeature : controlFeatures) {
                    //Condition mapped to a lineage link
                    if (!controlVisited.contains(controlFeature) &&
                        (controlFeature.hasLineageOption(128) ||
                         controlFeature.isInstanceOf((short) 84))) {
                        // A failure to build the control entry is logged at debug level and does
                        // not stop the trace of that control feature.
                        try {
                            summarizeControlLinks(controlFeature, featureMap, map);
                        } catch (MIRException e) {
                            BLIB.DBG_DEBUG.log(e);
                        }
                    }
                    traceForSourceFeature(controlFeature, map, false, sourceVisited, controlVisited);
                }
            }
        }
    }

    private String getContentId(MIRMappingModel model) {
        // Returns the cache's object id of the model's content as a decimal string, for example
        // "42". It returns "" when the model has no content or the cache has no identifier for it.
        // The value serves as the external content id of summary maps and as a join relationship
        // context.
        String contentId = "";
        MIRContent content = model.getContent();
        if ((content != null) && (mixCache.getObjectIdentifier(content) != null)) {
            contentId = Integer.toString(mixCache.getObjectIdentifier(content).getObjectId());
        }
        return contentId;
    }

    /**
     * Computes the summary expression of one feature using a temporary summary map, and returns
     * the map's operation. When vSourceFeatures is non-null, the feature's data leaves are added
     * to it. The finally block reads the result and copies the sources before deleting the map, so
     * the sources are collected even when building the expression fails. In that case the
     * exception propagates and featureSummaries is not cleared.
     */
    protected String traceFeature(MIRFeature feature, LinkedHashSet<MIRFeature> vSourceFeatures) throws MIRException {
        //Tmp object to collect summary information
        MIRSummaryMap map = new MIRSummaryMap();
        String summary;

        try {
            //Generate the list of source features
            if (feature.isInstanceOf((short) 334)) {
                traceForSourceFeature(feature, map, true, new LinkedHashSet<MIRFeature>(),
                                      new LinkedHashSet<MIRFeature>());
            } else {
                traceFeature(feature, map, true, new LinkedHashSet<MIRFeature>(),
                             new LinkedHashSet<MIRFeature>());
            }

            //Build a list of the sources in a similar way as the link summary
            TreeMap<MIRFeature, String> sourcesFullyQualifiedNames = buildFullyQualifiedNames(map, false);
            for (MIRFeature df : map.getSourceFeatures()) {
                String featureName = sourcesFullyQualifiedNames.get(df);
                featureSummaries.put(df, new SummaryExpression(featureName, true, false));
            }

            //Build the summary
            buildSummaryExpression(feature, this.printFullyQualifiedNames);

            SummaryExpression expression = featureSummaries.get(feature);

            // A single outer pair of parentheses is removed. For example, "(a+b)" becomes "a+b".
            // The length test keeps a lone "(" from being cut. Pass-through expressions are not
            // copied to the map, so its operation stays empty.
            if (!expression.isPassThrough()) {
                //Simple optimization to remove the parenthesis '()'and keep the original expression
                if (expression.getExpression().length() > 1 &&
                    expression.getExpression().charAt(0) == '(' &&
                    expression.getExpression().charAt(expression.getExpression().length() - 1) == ')') {
                    expression.setExpression(expression.getExpression().substring(1, expression.getExpression().length() - 1));
                }

                map.setOperation(expression.getExpression());
            }
            // The aggregated flag is taken from the expression even for pass-through results.
            map.setAggregated(expression.isAggregated());

            //Clear the feature summaries
            featureSummaries.clear();
        } finally {
            summary = map.getOperation();
            if (vSourceFeatures != null) {
                for (MIRFeature df : map.getSourceFeatures()) {
                    vSourceFeatures.add(df);
                }
            }
            map.delete();
        }
        return summary;
    }

    protected TreeMap<MIRFeature, String> buildFullyQualifiedNames(MIRSummaryMap map, boolean qualifyTwoLevels) {
        // Qualifies the map's source features and returns feature-to-name pairs.
        TreeMap<MIRFeature, String> fullyQualifiedNames = new TreeMap<MIRFeature, String>();
        Set<MIRFeature> sourceFeatures = map.getSourceFeatures();
        buildFullyQualifiedNames(sourceFeatures, fullyQualifiedNames, qualifyTwoLevels);
        return fullyQualifiedNames;
    }

    /**
     * Chooses the shortest prefix that tells the features apart by comparing each one with the
     * first, ignoring case. A namespace difference forces namespace, package and classifier
     * prefixes and ends the scan, since nothing more can be added. A package difference forces
     * package and classifier. A classifier difference forces only the classifier. qualifyTwoLevels
     * forces the classifier prefix even when every feature shares it. Example: T.a and T.b give
     * "a" and "b"; T.a and U.b give "T.a" and "U.b"; the same in different packages give "P.T.a"
     * and "Q.U.b".
     */
    protected void buildFullyQualifiedNames(Set<MIRFeature> features, TreeMap<MIRFeature, String> fullyQualifiedNames, boolean qualifyTwoLevels) {
        //Builds a unique string to represent the longest common portion of all source features feature.getClassifier().getConnectionDataPackage().getNamespace().getName()
        boolean packageQualificationRequired = false;
        boolean namespaceQualificationRequired = false;
        boolean classifierQualificationRequired = false;
        boolean firstFeature = true;
        String firstNamespace = "", firstDataPackage = "", firstClassifier = "";

        for (MIRFeature f : features) {
            // An empty string stands for a missing package or namespace when comparing.
            String namespace = "";
            String dataPackage = "";
            String classifier = "";
            //Build unique textual representation of source feature classifier
            classifier = MIRBridgeLib.getPhysicalName(f.getClassifier());
            //Build data package information
            MIRConnectionDataPackage cdPackage = f.getClassifier().getConnectionDataPackage();
            // A feature outside a connection data package keeps "" for package and namespace, and
            // that "" is compared like any other value.
            if (cdPackage != null) {
                dataPackage = MIRBridgeLib.getPhysicalName(cdPackage);
                //Get package namespace information
                MIRNamespace packageNamespace = cdPackage.getNamespace();
                if (packageNamespace != null) {
                    namespace = MIRBridgeLib.getPhysicalName(packageNamespace);
                }
            }

            //If first feature store the values and continue
            if (firstFeature) {
                firstNamespace = namespace;
                firstDataPackage = dataPackage;
                firstClassifier = classifier;
            } else {
                int cmpresult = firstNamespace.compareToIgnoreCase(namespace);
                //Check for namespace qualification required
                if (cmpresult != 0) {
                    namespaceQualificationRequired = true;
                    packageQualificationRequired = true;
                    classifierQualificationRequired = true;
                    break;
                }
                cmpresult = firstDataPackage.compareToIgnoreCase(dataPackage);
                //Check for data package qualification required
                if (cmpresult != 0) {
                    packageQualificationRequired = true;
                    classifierQualificationRequired = true;
                }
                cmpresult = firstClassifier.compareToIgnoreCase(classifier);
                //Check for classifier qualification required
                if (cmpresult != 0) {
                    classifierQualificationRequired = true;
                }
            }
            firstFeature = false;
        }

        //Create fully qualified names
        for (MIRFeature f : features) {
            //Create feature name
            String fullyQualifiedSourceName = makeNameSafe(MIRBridgeLib.getPhysicalName(f));

            // Prefixes are added from the inside out: feature, then classifier, then package, then
            // namespace. Each name part goes through makeNameSafe. A missing package or namespace
            // is skipped, so that feature simply gets a shorter name.
            if (classifierQualificationRequired || qualifyTwoLevels) {
                //Create feature name
                MIRClassifier c = f.getClassifier();
                //Append classifier to name
                fullyQualifiedSourceName = makeNameSafe(MIRBridgeLib.getPhysicalName(c)) + "." + fullyQualifiedSourceName;

                if (packageQualificationRequired) {
                    //Create feature name
                    MIRConnectionDataPackage cdPackage = f.getClassifier().getConnectionDataPackage();
                    //Append package to name
                    if (cdPackage != null) {
                        fullyQualifiedSourceName = makeNameSafe(MIRBridgeLib.getPhysicalName(cdPackage)) + "." + fullyQualifiedSourceName;

                        if (namespaceQualificationRequired) {
                            //Create feature name
                            MIRNamespace packageNamespace = cdPackage.getNamespace();
                            //Get package namespace information
                            if (packageNamespace != null) {
                                fullyQualifiedSourceName = makeNameSafe(MIRBridgeLib.getPhysicalName(packageNamespace)) + "." + fullyQualifiedSourceName;
                            }
                        }
                    }
                }

            }
            fullyQualifiedNames.put(f, fullyQualifiedSourceName);
        }
    }

    /**
     * Creates one summary map for each data-typed feature of the data set that has an incoming
     * map. Each map gets the content id, the feature as its destination and bulk set to false. The
     * source and control trace fills it, and the built expression becomes its operation. The map
     * stays in the model attached to its destination feature. featureSummaries is cleared after
     * each feature so entries do not leak into the next one.
     */
    protected void processDataSet(MIRMappingModel model, MIRClassifier dataSet) throws MIRException {
        //Get content identifier
        String contentId = getContentId(model);

        // Generate summaries for the features receiving data from the transformation.
        Set<MIRFeature> features = dataSet.getFeatures();
        for (MIRFeature feature : features) {
            //Check if feature is an imprinted feature
            if (feature.getDestinationOfFeatureMap() != null &&
                feature.isInstanceOf((short) 261)) {
                MIRSummaryMap m = new MIRSummaryMap();
                m.setExternalContentId(contentId);
                m.addDestinationFeature(feature);
                m.setBulk(false);

                //Generate the list of source features
                traceFeature(feature, m, true, new LinkedHashSet<MIRFeature>(),
                             new LinkedHashSet<MIRFeature>());

                //Build the list of feature names
                TreeMap<MIRFeature, String> sourcesFullyQualifiedNames = buildFullyQualifiedNames(m, false);
                // Source names are seeded as leaf expressions before the summary is built, so the
                // operation refers to the sources by these qualified names.
                for (MIRFeature df : m.getSourceFeatures()) {
                    String featureName = sourcesFullyQualifiedNames.get(df);
                    featureSummaries.put(df, new SummaryExpression(featureName, true, false));
                }

                //Build the summary
                buildSummaryExpression(feature, this.printFullyQualifiedNames);

                SummaryExpression expression = featureSummaries.get(feature);

                // The same outer-parenthesis trim is used as in traceFeature(MIRFeature,
                // LinkedHashSet), for example "(x*2)" becomes "x*2".
                if (!expression.isPassThrough()) {
                    //Simple optimization to remove the parenthesis '()'and keep the original expression
                    if (expression.getExpression().length() > 1 &&
                        expression.getExpression().charAt(0) == '(' &&
                        expression.getExpression().charAt(expression.getExpression().length() - 1) == ')') {
                        expression.setExpression(expression.getExpression().substring(1, expression.getExpression().length() - 1));
                    }
                    m.setOperation(expression.getExpression());
                }
                m.setAggregated(expression.isAggregated());

                // Turns the ",\r\n"-joined entries into a bracketed list. For example,
                // "{...},\r\n{...}" becomes "[{...},\r\n{...}]". An empty control operation stays
                // empty.
                if (!m.getControlOperation().isEmpty()) {
                    m.setControlOperation(String.format("[%s]", m.getControlOperation()));
                }

                //Clear the feature summaries
                featureSummaries.clear();
            }
        }
    }

    /**
     * Walks the transformations inside an embedded call. It processes the connection data sets of
     * connected transformations and the input connection data sets of call transformations, and it
     * recurses into nested embedded calls. The root model is cast to MIRDiModel for
     * processDataSet.
     */
    protected void buildSummaryLinks(MIREmbeddedCallTransformation embeddedTransformation) throws MIRException {
        Set<MIRTransformation> transformations = embeddedTransformation.getTransformations();
        for (MIRTransformation transformation : transformations) {
            if (transformation.isInstanceOf((short) 220)) {
                MIRConnectedTransformation connectedTransformation = (MIRConnectedTransformation) transformation;
                Set<MIRConnectionDataSet> dataSets = connectedTransformation.getConnectionDataSets();
                for (MIRConnectionDataSet dataSet : dataSets) {
                    processDataSet((MIRDiModel) embeddedTransformation.getRootModel(), dataSet);
                }
            } else if (transformation.isInstanceOf((short) 257)) {
                MIRCallTransformation callTransformation = (MIRCallTransformation) transformation;
                Set<MIRConnectionDataSet> dataSets = callTransformation.getInputConnectionDataSets();
                for (MIRConnectionDataSet dataSet : dataSets) {
                    processDataSet((MIRDiModel) embeddedTransformation.getRootModel(), dataSet);
                }
            } else if (transformation.isInstanceOf((short) 320)) {
                buildSummaryLinks((MIREmbeddedCallTransformation) transformation);
            }

        }
    }

    /**
     * A classifier counts as a summary table when it belongs to a connection data package or is
     * imported by at least one package. null is never one.
     */
    public boolean isSummaryTable(MIRClassifier classifier) {
        if (classifier == null) {
            return false;
        }
        return classifier.getConnectionDataPackage() != null ||
               classifier.getImportedByPackageCount() > 0;
    }

    /**
     * For every column of each output data set of the query that is a summary table, builds a
     * summary map with an empty content id. The map is traced with traceForSourceFeature and its
     * operation comes from the built expression. If that is empty, the operation of the map
     * feeding the column is used instead. Maps left with no source, no control entry and no
     * operation are deleted. Sub-queries are then processed the same way, recursively.
     */
    public void buildSummaryLinks(MIRSqlQuery query) throws MIRException {
        Set<MIRTransformationDataSet> outputTransformationDataSets = query.getOutputTransformationDataSets();
        for (MIRTransformationDataSet tds : outputTransformationDataSets) {
            //This involves physical tables and a physical query we process only queries operating against physical tables
            if (isSummaryTable(tds)) {
                Set<MIRFeature> features = tds.getFeatures();
                for (MIRFeature feature : features) {
                    //Check if feature is a table column
                    if (feature.isInstanceOf((short) 242) || feature.isInstanceOf((short) 329)) {
                        MIRSummaryMap map = new MIRSummaryMap();

                        map.setExternalContentId("");
                        map.addDestinationFeature(feature);
                        // When the query table groups, a column is aggregated only when it is not
                        // itself a group-by column. The built expression below can only add to it.
                        if (((MIRQueryTable) feature.getClassifier()).getQueryGroupBy() != null) {
                            // When the column has no group-by of its own, it counts as aggregated.
                            map.setAggregated(((MIRQueryColumn) feature).getQueryGroupBy() == null);
                        }

                        //Generate the list of source features
                        traceForSourceFeature(feature, map, true, new LinkedHashSet<MIRFeature>(),
                                              new LinkedHashSet<MIRFeature>());
                        //Expressions left by the trace of control features are not used
                        featureSummaries.clear();

                        //Build the summary
                        buildSummaryExpression(feature, this.printFullyQualifiedNames);

                        SummaryExpression expression = featureSummaries.get(feature);

                        if (!expression.isPassThrough()) {
                            //Simple optimization to remove the parenthesis '()'and keep the original expression
                            if (expression.getExpression().length() > 1 &&
                                expression.getExpression().charAt(0) == '(' &&
                                expression.getExpression().charAt(expression.getExpression().length() - 1) == ')') {
                                expression.setExpression(expression.getExpression().substring(1, expression.getExpression().length() - 1));
                            }
                            map.setOperation(expression.getExpression());
                        }
                        map.setAggregated(map.getAggregated() || expression.isAggregated());

                        // Fallback when the built expression was empty or pass-through: the
                        // column's own incoming map operation is used, if there is such a map.
                        if (map.getOperation().isEmpty()) {
                            MIRFeatureMap operationFeatureMap = feature.getDestinationOfFeatureMap();
                            if (operationFeatureMap != null) {
                                map.setOperation(operationFeatureMap.getOperation());
                            }
                        }
                        if (!map.getControlOperation().isEmpty()) {
                            map.setControlOperation(String.format("[%s]", map.getControlOperation()));
                        }

                        //Destroy invalid maps
                        if (map.getSourceFeatureCount() == 0 && map.getControlOperation().isEmpty() && map.getOperation().isEmpty()) {
                            map.delete();
                        }

                        //Clear the feature summaries
                        featureSummaries.clear();
                    }
                }
            }
        }
        //Traverse sub-queries
        Set<MIRSqlQuery> subQueries = query.getSubSqlQueries();
        for (MIRSqlQuery subQuery : subQueries) {
            buildSummaryLinks(subQuery);
        }
    }

    public void buildSummaryLinks(MIRDiModel model) throws MIRException {
        // Summarizes without fully qualified names in expressions.
        buildSummaryLinks(model, false);
    }

    /**
     * Order of work: set the qualification flag, add lineage links to the model, then summarize
     * the output connection data sets, then the variable data set if present, then each
     * transformation by type. Afterwards, control features passing the element-type check are
     * removed from every feature map and types are factorized. Removing those controls only after
     * all summaries are built matters, because the traces above read them as control links.
     */
    public void buildSummaryLinks(MIRDiModel model, boolean printFullyQualifiedNames) throws MIRException {
        this.printFullyQualifiedNames = printFullyQualifiedNames;
        //Augment model with lineage links
        new ModelLineageAugmenter(model);

        //Get Writer transformations
        Set<MIRConnectionDataSet> dataSets = model.getOutputConnectionDataSets();
        for (MIRConnectionDataSet dataSet : dataSets) {
            processDataSet(model, dataSet);
        }

        //Verify if the model uses a DI Model to fetch variables in multi-thread executions
        if (model.getVariableConnectionDataSet() != null) {
            processDataSet(model, model.getVariableConnectionDataSet());
        }

        //Get transformations processing data
        Set<MIRTransformation> transformations = model.getTransformations();
        for (MIRTransformation transformation : transformations) {
            //Verify if data is written by the transformation or using conditional connections
            if (transformation.isInstanceOf((short) 220)) {
                MIRConnectedTransformation connectedTransformation = (MIRConnectedTransformation) transformation;
                Set<MIRConnectionDataSet> connectionDataSets = connectedTransformation.getConnectionDataSets();
                for (MIRConnectionDataSet dataSet : connectionDataSets) {
                    processDataSet(model, dataSet);
                }
            } else if (transformation.isInstanceOf((short) 257)) {
                MIRCallTransformation callTransformation = (MIRCallTransformation) transformation;
                Set<MIRConnectionDataSet> inputDataSets = callTransformation.getInputConnectionDataSets();
                for (MIRConnectionDataSet dataSet : inputDataSets) {
                    processDataSet(model, dataSet);
                }
            } else if (transformation.isInstanceOf((short) 320)) {
                buildSummaryLinks((MIREmbeddedCallTransformation) transformation);
            } else if (transformation.isInstanceOf((short) 318)) {
                //Temporary feature maps link the query output features to the sub-query output features with the same position,
                //they are deleted once the summary links are built

                ArrayList<MIRFeatureMap> processedFeatureMaps = new ArrayList<MIRFeatureMap>();
                MIRSqlQuery query = (MIRSqlQuery) transformation;
                //Get query outputs
                Set<MIRTransformationDataSet> outputTds = query.getOutputTransformationDataSets();
                for (MIRTransformationDataSet queryDataSet : outputTds) {
                    //Get sub-queries
                    Set<MIRSqlQuery> subQueries = query.getSubSqlQueries();
                    for (MIRSqlQuery sq : subQueries) {
                        Set<MIRTransformationDataSet> subQueryOutputTds = sq.getOutputTransformationDataSets();
                        for (MIRTransformationDataSet subQueryDataSet : subQueryOutputTds) {
                            Set<MIRFeature> features = queryDataSet.getFeatures();
                            for (MIRFeature f0 : features) {
                                // Only output features with no incoming map before this pass get a
                                // temporary map, which takes the features at the same position in
                                // every sub-query.
                                if (f0.getDestinationOfFeatureMap() == null || processedFeatureMaps.contains(f0.getDestinationOfFeatureMap())) {
                                    Set<MIRFeature> features1 = subQueryDataSet.getFeatures();
                                    for (MIRFeature f1 : features1) {
                                        //Verify both features have the same position
                                        if (f1.getPosition() == f0.getPosition()) {
                                            MIRFeatureMap fm = f0.getDestinationOfFeatureMap();
                                            if (fm == null) {
                                                fm = new MIRFeatureMap();
                                                fm.addDestinationFeature(f0);
                                                processedFeatureMaps.add(fm);
                                            }
                                            // The same sub-query column is not added twice when
                                            // the map is revisited for another output data set.
                                            if (!fm.containsSourceFeature(f1)) {
                                                fm.addSourceFeature(f1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                buildSummaryLinks(query);

                // Deletes the temporary maps from the front of the list until it is empty, so
                // after this pass the query's output features again have only their original
                // incoming maps.
                while (processedFeatureMaps.size() > 0) {
                    MIRFeatureMap fm = processedFeatureMaps.get(0);
                    fm.delete();
                    processedFeatureMaps.remove(0);
                }
            }
        }

        model.depthTraversal(new ObjectCollector(new short[]{76}));
        //Collect feature map objects in the model and remove their condition control features
        ObjectCollector featureMapCollector = new ObjectCollector(new short[]{78});
        model.depthTraversal(featureMapCollector);
        Set<MIRFeatureMap> featureMaps = featureMapCollector.getObjects();
        for (MIRFeatureMap featureMap : featureMaps) {
            // Control features passing the check are collected first and removed in a second loop,
            // so the control feature set is not changed while it is being iterated.
            ArrayList<MIRFeature> lineageFeatures = new ArrayList<MIRFeature>();
            Set<MIRFeature> controlFeatures = featureMap.getControlFeatures();
            for (MIRFeature f : controlFeatures) {
                if (f.isInstanceOf((short) 84)) {
                    lineageFeatures.add(f);
                }
            }
            for (MIRFeature f : lineageFeatures) {
                featureMap.removeControlFeature(f);
            }
        }

        //Factorize Type objects
        MIRTypeLib.factorizeTypes(model, true, true);
    }

    String getReference(MIRObject element) {
        //Do not include root model name
        if (element.isInstanceOf((short) 218)) {
            return "";
        }
        String name = EscapedStringTokenizer.escapeChar(MIRBridgeLib.getPhysicalName(element), '/', '\\');
        return ((element.getParent() != null) &&
                (!element.getParent().isInstanceOf((short) 218)) ? (getReference(element.getParent()) + "/") : "") +
               name;
    }

    String getActivityStepReference(MIREmbeddedCallStep activityStep) {
        // Activity steps and task call transformations are referenced by their path, while store
        // connections are referenced by physical name only.
        return getReference(activityStep);
    }

    String getStoreConnectionReference(MIRStoreConnection connection) {
        return MIRBridgeLib.getPhysicalName(connection);
    }

    String getTransformationTaskCallReference(MIRCallTransformation transformation) {
        return getReference(transformation);
    }

    /**
     * Merges descriptive text from a source object into its summary copy. A comment is copied only
     * into an empty comment. A description is copied when the destination has none. Otherwise it
     * is appended after a space, unless the destination already contains it, compared trimmed and
     * ignoring case. Example: dest "Orders", source "orders" leaves "Orders"; source "Daily" gives
     * "Orders Daily".
     */
    void mergeAttributes(MIRModelObject source, MIRModelObject dest) {
        //Comment cannot be redefined
        if (dest.getComment().isEmpty() && !source.getComment().isEmpty()) {
            dest.setComment(source.getComment());
        }
        if (dest.getDescription().trim().isEmpty()) {
            if (!source.getDescription().trim().isEmpty()) {
                dest.setDescription(source.getDescription());
            }
        } else if (!source.getDescription().trim().isEmpty() &&
                   (dest.getDescription().trim().toUpperCase().indexOf(source.getDescription().toUpperCase().trim()) == -1)) {
            dest.setDescription(dest.getDescription() + " " + source.getDescription());
        }
    }

    /**
     * Copies a type and the chain of concrete types it derives from into the model, deepest first.
     * Each copy is added to the model and the top copy is returned. A null type, or a type of
     * neither handled kind, returns null and adds nothing at that level. Copies are made on every
     * call, and duplicates are left to the later factorizeTypes step.
     */
    protected MIRConcreteType copyTypesChain(MIRType type, MIRModel model) {
        MIRConcreteType objectType = null;
        if (type != null) {
            MIRConcreteType baseType = null;
            if (type.isInstanceOf((short) 5)) {
                MIRDerivedType derivedType = (MIRDerivedType) type;
                //Use recursion to copy the types using depth first
                baseType = copyTypesChain(derivedType.getDerivedFromConcreteType(), model);
                objectType = new MIRDerivedType(derivedType);
                ((MIRDerivedType) objectType).addDerivedFromConcreteType(baseType);
            } else if (type.isInstanceOf((short) 4)) {
                objectType = new MIRBaseType((MIRBaseType) type);
            }
            if (objectType != null) {
                model.addType(objectType);
            }
        }
        return objectType;
    }

    /**
     * Copies one classifier of a source connection package into the summary container as a
     * connection data set, named by the source's physical name and reused if one with that name
     * already exists. Its data attributes are copied by physical name, with their type chains, and
     * recorded in featureAttributes and in the caller's feature set. Before that, a connection
     * data set fed by a user-defined query has the model path and query text appended to its own
     * description, so the source object is changed as well. Name clashes with elements of another
     * type and unexpected feature kinds are logged and skipped.
     */
    void mergeClassifier(MIRElement dataPackage, MIRElement classifier, MIRNamespace targetContainer, LinkedHashSet<MIRFeature> features) {

        //Retrieve the query associated with the connection
        if (classifier.isInstanceOf((short) 254)) {
            MIRConnectionDataSet dataSet = (MIRConnectionDataSet) classifier;
            MIRConnectedTransformation connectedTransformation = dataSet.getConnectedTransformation();
            if (connectedTransformation == null) {
                // A data set with no connected transformation falls back to its parent, when the
                // parent passes the element-type check that guards the cast.
                MIRObject parent = dataSet.getParent();
                if (parent.isInstanceOf((short) 79)) {
                    connectedTransformation = (MIRConnectedTransformation) parent;
                }
            }
            if (connectedTransformation != null && connectedTransformation.getUserDefinedQuery()
                    && connectedTransformation.getRootModel() != null) {
                String modelPath = connectedTransformation.getRootModel().getPath();
                // The model path is added once, followed by a newline. Each non-empty query
                // becomes a line such as "SQL (Reader1) : select ...", and which classifier maps
                // supply it depends on the transformation type.
                if (!modelPath.isEmpty() && (dataSet.getDescription().indexOf(modelPath) == -1)) {
                    dataSet.setDescription(dataSet.getDescription() + modelPath + "\n");
                }
                if (connectedTransformation.isInstanceOf((short) 251)) {
                    Set<MIRClassifierMap> classifierMaps = dataSet.getSourceOfClassifierMaps();
                    for (MIRClassifierMap classifierMap : classifierMaps) {
                        String userQuery = classifierMap.getOperation();
                        if (!userQuery.isEmpty()) {
                            dataSet.setDescription(dataSet.getDescription() + "SQL (" + connectedTransformation.getName() + ") : " + userQuery + "\n");
                        }
                    }
                } else if (connectedTransformation.isInstanceOf((short) 260)) {
                    MIRClassifierMap classifierMap = dataSet.getDestinationOfClassifierMap();
                    if (classifierMap != null) {
                        String userQuery = classifierMap.getOperation();
                        if (!userQuery.isEmpty()) {
                            dataSet.setDescription(dataSet.getDescription() + "SQL (" + connectedTransformation.getName() + ") : " + userQuery + "\n");
                        }
                    }
                } else if (connectedTransformation.isInstanceOf((short) 241)) {
                    Set<MIRClassifierMap> classifierMaps = dataSet.getSourceOfClassifierMaps();
                    for (MIRClassifierMap classifierMap : classifierMaps) {
                        String userQuery = classifierMap.getOperation();
                        if (!userQuery.isEmpty()) {
                            dataSet.setDescription(dataSet.getDescription() + "SQL (" + connectedTransformation.getName() + ") : " + userQuery + "\n");
                        }
                    }
                }
            }
        }

        //Check if query
        if (classifier.isInstanceOf((short) 254) || classifier.isInstanceOf((short) 243)) {
            MIRClassifier connectionClassifier = (MIRClassifier) classifier;
            //Get the connection package namespace name
            String connectionClassifierName = MIRBridgeLib.getPhysicalName(connectionClassifier);
            //Check for a namespace element that could have the same name
            MIRNamespaceElement ne = targetContainer.getNamespaceElement(connectionClassifierName);
            // A name already taken by an element that fails this type check is a collision. It is
            // logged, and the classifier's features are not merged.
            if (ne == null || ne.isInstanceOf((short) 254)) {
                MIRConnectionDataSet summaryConnectionDataSet = (MIRConnectionDataSet) ne;
                //Clone the classifier
                if (summaryConnectionDataSet == null) {
                    summaryConnectionDataSet = new MIRConnectionDataSet();
                    summaryConnectionDataSet.setFrom(connectionClassifier);
                    summaryConnectionDataSet.setName(connectionClassifierName);
                    // The copy keeps the source's physical name as its name and has an empty
                    // physical name of its own.
                    summaryConnectionDataSet.setPhysicalName("");
                    targetContainer.addNamespaceElement(summaryConnectionDataSet);
                }
                //Merge attributes
                mergeAttributes(connectionClassifier, summaryConnectionDataSet);
                //Merge classifier features
                Set<MIRFeature> connectionClassifierFeatures = connectionClassifier.getFeatures();
                for (MIRFeature f : connectionClassifierFeatures) {
                    // Four feature kinds are skipped without a log entry, three data kinds are
                    // copied, conditions are skipped, and any other kind is logged as an error for
                    // this package.
                    if (f.isInstanceOf((short) 334) || f.isInstanceOf((short) 335) ||
                        f.isInstanceOf((short) 333) || f.isInstanceOf((short) 337)) {
                        continue;
                    } else if (f.isInstanceOf((short) 261) || f.isInstanceOf((short) 242) || f.isInstanceOf((short) 329)) {
                        //Feature of type attribute
                        String attributeName = MIRBridgeLib.getPhysicalName(f);
                        // An existing feature with the same physical name is reused, and the cast
                        // assumes it is an attribute.
                        MIRConnectionDataAttribute summaryAttribute = (MIRConnectionDataAttribute) summaryConnectionDataSet.getFeature(attributeName);
                        //Clone the feature
                        if (summaryAttribute == null) {
                            summaryAttribute = new MIRConnectionDataAttribute();
                            summaryAttribute.setFrom(f);
                            summaryAttribute.setName(attributeName);
                            summaryAttribute.setPhysicalName("");
                            summaryConnectionDataSet.addFeature(summaryAttribute);
                            //copy feature type
                            MIRType sourceTypeChain = f.getType();
                            //Copy the type chain
                            MIRConcreteType mType = copyTypesChain(sourceTypeChain, targetContainer.getRootModel());
                            if (mType != null) {
                                summaryAttribute.addType(mType);
                            }
                        }
                        //Merge attributes
                        mergeAttributes(f, summaryAttribute);
                        //Collection attribute to process feature maps
                        features.add(f);
                        //Merge features
                        featureAttributes.put(f, summaryAttribute);
                    } else if (f.isInstanceOf((short) 84)) {
                        //Conditions are skipped
                    } else {
                        SUMMY.ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE.log(new String[]{dataPackage.getPath(), f.getPath()});
                    }
                }
            } else {
                BLIB.ERR_FILE_DIRECTORY_COLLISION.log(new String[]{targetContainer.getPath(), MIRElementType.getName(ne.getElementType()), connectionClassifier.getPath()});
            }
        } else {
            SUMMY.ERR_MODEL_CONNECTION_REFERS_TO_WRONG_OBJECT_TYPE.log(new String[]{dataPackage.getPath(), classifier.getPath()});
        }
    }

    /**
     * Merges each store connection of a runtime model into the summary model, keyed by physical
     * name. A new copy takes its native type from the matching directory store content when its
     * own is empty, and gets a client connection from the summary content to the source's supplier
     * store content. Packages and namespaces are then merged down to classifiers. Finally, each
     * join relationship of the source model is re-created between the summary copies of its two
     * classifiers, with an empty context replaced by the source content id.
     */
    void mergeStoreConnections(MIRMappingModel sourceModel, MIRMappingModel model, LinkedHashSet<MIRFeature> attributes) throws MIRException {
        Set<MIRStoreConnection> connections = sourceModel.getStoreConnections();
        for (MIRStoreConnection connection : connections) {
            MIRContent summaryContent = model.getRootModel().getContent();
            String nativeType = "";
            // The directory native type is looked up only when the summary content's root model
            // passes this type check. Otherwise nativeType stays "".
            if (summaryContent.getRootModel().isInstanceOf((short) 286)) {
                MIRStoreContent storeContent = ((MIRDirectoryStructureModel) summaryContent.getRootModel()).getConnectionStoreContent(MIRBridgeLib.getPhysicalName(connection));
                if (storeContent != null) {
                    nativeType = storeContent.getNativeType();
                }
            }
            MIRStoreConnection summaryConnection = model.getStoreConnection(MIRBridgeLib.getPhysicalName(connection));
            if (summaryConnection == null) {
                summaryConnection = new MIRStoreConnection(connection);
                if (summaryConnection.getNativeType().isEmpty()) {
                    summaryConnection.setNativeType(nativeType);
                }
                model.addStoreConnection(summaryConnection);
                //Verify the directory model has the proper client connection information
                String summaryConnectionReference = getStoreConnectionReference(summaryConnection);
                // The client connection is added only when the summary content has none for this
                // reference and the source content has one to copy the supplier from.
                if (summaryContent.getClientOfConnection(summaryConnectionReference) == null) {
                    //Verify the repository folder content has the proper client connection information
                    MIRConnection partialConnection = sourceModel.getRootModel().getContent().getClientOfConnection(MIRBridgeLib.getPhysicalName(connection));
                    if (partialConnection != null) {
                        MIRConnection newConnection = new MIRConnection();
                        newConnection.setName(summaryConnectionReference);
                        newConnection.addClientContent(summaryContent);
                        newConnection.addSupplierStoreContent(partialConnection.getSupplierStoreContent());
                        // -1 means no usage yet. summarizeDirectoryStructure later combines the
                        // usages of the store content's connections with addUsage and writes the
                        // result through ensureUsage.
                        newConnection.setUsage((byte) -1);
                    }
                }
            }
            //Merge connection package objects
            Set<MIRConnectionPackage> connectionPackages = connection.getConnectionPackages();
            for (MIRConnectionPackage connectionPackage : connectionPackages) {
                MIRConnectionPackage summaryConnectionPackage = summaryConnection.getConnectionPackage(MIRBridgeLib.getPhysicalName(connectionPackage));
                if (summaryConnectionPackage == null) {
                    summaryConnectionPackage = new MIRConnectionPackage(connectionPackage);
                    summaryConnection.addConnectionPackage(summaryConnectionPackage);
                }
                mergeConnectionDataPackageClassifiers(connectionPackage, summaryConnectionPackage, attributes);
            }
            //Merge connection namespace objects
            Set<MIRConnectionNamespace> connectionNamespaces = connection.getConnectionNamespaces();
            for (MIRConnectionNamespace connectionNamespace : connectionNamespaces) {
                MIRConnectionNamespace summaryConnectionNamespace = summaryConnection.getConnectionNamespace(MIRBridgeLib.getPhysicalName(connectionNamespace));
                if (summaryConnectionNamespace == null) {
                    summaryConnectionNamespace = new MIRConnectionNamespace(connectionNamespace);
                    summaryConnection.addConnectionNamespace(summaryConnectionNamespace);
                }
                // Namespaces get both merges: their direct classifiers and elements, and then
                // their nested namespaces recursively.
                mergeConnectionDataPackageClassifiers(connectionNamespace, summaryConnectionNamespace, attributes);
                mergeConnectionNamespaceClassifiers(connectionNamespace, summaryConnectionNamespace, attributes);
            }
        }
        //Merge join relationships
        ObjectCollector joinRelationshipCollector = new ObjectCollector(new short[]{346});
        sourceModel.depthTraversal(joinRelationshipCollector);
        Set<MIRJoinRelationship> joinRelationships = joinRelationshipCollector.getObjects();

        for (MIRJoinRelationship joinRelationship : joinRelationships) {
            //Recover left classifier
            MIRConnectionDataSet leftJoin = searchSummaryConnectionDataSet(joinRelationship.getLeftClassifier(), model);
            //Recover right classifier
            MIRConnectionDataSet rightJoin = searchSummaryConnectionDataSet(joinRelationship.getRightClassifier(), model);

            String contexts = joinRelationship.getContexts();
            if (contexts.isEmpty()) {
                // The content id of the runtime model identifies where the join was found, so
                // joins merged from several runtime models list every source content.
                contexts = getContentId(sourceModel);
            }

            mergeJoinRelationship(model, leftJoin, rightJoin, joinRelationship.getType(), joinRelationship.getCondition(), contexts);
        }
    }

    /**
     * Recurses into nested connection namespaces, creating each summary counterpart by physical
     * name when missing. An existing element with that name that fails the namespace type check is
     * logged as a collision, and that subtree is skipped.
     */
    private void mergeConnectionNamespaceClassifiers(MIRConnectionNamespace sourceConnectionNamespace, MIRConnectionNamespace summaryConnectionNamespace,
                                                    LinkedHashSet<MIRFeature> attributes) {
        Set<MIRNamespaceElement> namespaceElements = sourceConnectionNamespace.getNamespaceElements();
        for (MIRNamespaceElement namespaceElement : namespaceElements) {
            if (namespaceElement.isInstanceOf((short) 321)) {
                //Process Nested connection namespaces
                String nestedNamespaceName = MIRBridgeLib.getPhysicalName(namespaceElement);
                MIRNamespaceElement nestedSummaryNamespace = summaryConnectionNamespace.getNamespaceElement(nestedNamespaceName);

                if (nestedSummaryNamespace == null) {
                    nestedSummaryNamespace = new MIRConnectionNamespace((MIRConnectionNamespace) namespaceElement);
                    summaryConnectionNamespace.addNamespaceElement(nestedSummaryNamespace);
                } else if (!nestedSummaryNamespace.isInstanceOf((short) 321)) {
                    BLIB.ERR_FILE_DIRECTORY_COLLISION.log(new String[]{summaryConnectionNamespace.getPath(), MIRElementType.getName(nestedSummaryNamespace.getElementType()), namespaceElement.getPath()});
                    continue;
                }
                //Use recursion
                mergeConnectionDataPackageClassifiers((MIRConnectionNamespace) namespaceElement, (MIRConnectionDataPackage) nestedSummaryNamespace, attributes);
                mergeConnectionNamespaceClassifiers((MIRConnectionNamespace) namespaceElement, (MIRConnectionNamespace) nestedSummaryNamespace, attributes);
            }
        }
    }

    /**
     * Merges three groups into the summary package: classifiers, then namespace elements that are
     * not nested namespaces, then imported elements. Nested namespaces are left to
     * mergeConnectionNamespaceClassifiers. A classifier listed in more than one group is merged
     * again onto the same summary copy.
     */
    private void mergeConnectionDataPackageClassifiers(MIRConnectionDataPackage sourceConnectionDataPackage, MIRConnectionDataPackage summaryConnectionDataPackage,
                                                      LinkedHashSet<MIRFeature> attributes) {
        //Process classifiers
        Set<MIRClassifier> classifiers = sourceConnectionDataPackage.getClassifiers();
        for (MIRClassifier classifier : classifiers) {
            mergeClassifier(sourceConnectionDataPackage, classifier, summaryConnectionDataPackage, attributes);
        }

        //Process namespace elements
        Set<MIRNamespaceElement> namespaceElements = sourceConnectionDataPackage.getNamespaceElements();
        for (MIRNamespaceElement namespaceElement : namespaceElements) {
            if (!namespaceElement.isInstanceOf((short) 321)) {
                mergeClassifier(sourceConnectionDataPackage, namespaceElement, summaryConnectionDataPackage, attributes);
            }
        }

        //Process imported elements
        Set<MIRNamespaceElement> importedNamespaceElements = sourceConnectionDataPackage.getImportedNamespaceElements();
        for (MIRNamespaceElement importedNamespaceElement : importedNamespaceElements) {
            mergeClassifier(sourceConnectionDataPackage, importedNamespaceElement, summaryConnectionDataPackage, attributes);
        }
    }

    /**
     * Finds an existing relationship from the left classifier that has the same right classifier
     * (by identity), the exact same condition text and the same join type. It returns the first
     * match, or null.
     */
    private MIRJoinRelationship getJoinRelationship(MIRClassifier leftDataSet, MIRClassifier rightDataSet, byte joinType, String joinCondition) {
        MIRJoinRelationship joinRelationship = null;
        //Verify for other instances of the same relationship
        Set<MIRJoinRelationship> joinRelationships = leftDataSet.getLeftOfJoinRelationships();
        for (MIRJoinRelationship jrelationship : joinRelationships) {
            if (jrelationship.getRightClassifier() != null && jrelationship.getRightClassifier() == rightDataSet &&
                jrelationship.getCondition().compareTo(joinCondition) == 0 && jrelationship.getType() == joinType) {
                joinRelationship = jrelationship;
                break;
            }
        }
        return joinRelationship;
    }

    /**
     * Reuses or creates the join relationship between two summary classifiers. A new one is named
     * "left=>right" and stores the type, condition and context. A reused one only gains the
     * context when it is not yet listed. It returns null without creating anything when either
     * side is null.
     */
    private MIRJoinRelationship mergeJoinRelationship(MIRMappingModel model, MIRClassifier leftDataSet, MIRClassifier rightDataSet,
                                                      byte joinType, String joinCondition, String contextId) {
        MIRJoinRelationship joinRelationship = null;
        //Both classifiers are required to merge the relationship
        if (leftDataSet == null || rightDataSet == null) {
            return null;
        }
        //Returns null if does not exist
        joinRelationship = getJoinRelationship(leftDataSet, rightDataSet, joinType, joinCondition);

        if (joinRelationship == null) {
            joinRelationship = new MIRJoinRelationship();
            joinRelationship.setName(leftDataSet.getName() + "=>" + rightDataSet.getName());
            joinRelationship.addLeftClassifier(leftDataSet);
            joinRelationship.addRightClassifier(rightDataSet);
            joinRelationship.setType(joinType);
            joinRelationship.setCondition(joinCondition);
            joinRelationship.setContexts(contextId);
        } else {
            // Contexts form a ", " list, and an id already listed is not added again. Example:
            // "12" then "34" gives "12, 34".
            if ((", " + joinRelationship.getContexts() + ", ").indexOf(", " + contextId + ", ") == -1) {
                joinRelationship.setContexts(joinRelationship.getContexts() + (joinRelationship.getContexts().isEmpty() ? "" : ", ") + contextId);
            }
        }
        return joinRelationship;
    }

    /**
     * Follows a feature back through its single incoming map until it reaches features whose
     * classifier passes the connection data set check, and adds those classifiers to sources. The
     * visited set stops cycles. The same sources set is returned, so callers can keep adding to it
     * across calls.
     */
    LinkedHashSet<MIRConnectionDataSet> traceCondition(LinkedHashSet<MIRConnectionDataSet> sources, MIRFeature feature, LinkedHashSet<MIRFeature> visited) {
        if (!visited.contains(feature)) {
            //Add visited features
            visited.add(feature);
            MIRClassifier classifier = feature.getClassifier();
            if (classifier != null && classifier.isInstanceOf((short) 254)) {
                if (!sources.contains(classifier)) {
                    sources.add((MIRConnectionDataSet) classifier);
                }
            } else {
                MIRFeatureMap destinationFeatureMap = feature.getDestinationOfFeatureMap();
                if (destinationFeatureMap != null) {
                    Set<MIRFeature> features = destinationFeatureMap.getSourceFeatures();
                    for (MIRFeature f : features) {
                        traceCondition(sources, f, visited);
                    }
                }
            }
        }
        return sources;
    }

    /**
     * Finds the summary copy of a classifier by physical names: the store connection of its
     * package, then the connection package, then the element with the classifier's name. A
     * classifier outside a connection data package tries its namespace when that passes the
     * package type check. A null at any step returns null.
     */
    private MIRConnectionDataSet searchSummaryConnectionDataSet(MIRClassifier classifier, MIRMappingModel model) {
        MIRConnectionDataSet dataSet = null;
        //Verify conditions to proceed
        if (classifier == null || model == null) {
            return null;
        }
        MIRConnectionDataPackage connectionDataPackage = classifier.getConnectionDataPackage();
        if (connectionDataPackage == null) {
            MIRNamespaceElement namespace = classifier.getNamespace();
            if (namespace != null && namespace.isInstanceOf((short) 215)) {
                connectionDataPackage = (MIRConnectionPackage) namespace;
            }
        }
        if (connectionDataPackage != null) {
            MIRStoreConnection dataSource = MIRBridgeLib.getStoreConnection(connectionDataPackage);
            if (dataSource != null) {
                MIRStoreConnection summarySource = model.getStoreConnection(MIRBridgeLib.getPhysicalName(dataSource));
                if (summarySource != null) {
                    MIRConnectionPackage summaryPackage = summarySource.getConnectionPackage(MIRBridgeLib.getPhysicalName(connectionDataPackage));
                    if (summaryPackage != null) {
                        dataSet = (MIRConnectionDataSet) summaryPackage.getNamespaceElement(MIRBridgeLib.getPhysicalName(classifier));
                    }
                }
            }
        }
        return dataSet;

    }

    /**
     * Traces both sides of a join condition to their source features, ignoring the expression
     * text, and pairs every left source with every right source. For example, 2 left and 3 right
     * sources give 6 conditions. An existing condition from a left feature to the same right
     * feature is reused. New ones are named "l=>r" and belong to no relationship until
     * addJoinCondition attaches or deletes them.
     */
    private LinkedHashSet<MIRJoinCondition> getExpressionJoinConditions(MIRFeature leftCondition, MIRFeature rightCondition) throws MIRException {
        LinkedHashSet<MIRJoinCondition> joinConditions = new LinkedHashSet<MIRJoinCondition>();
        LinkedHashSet<MIRFeature> visitedLeft = new LinkedHashSet<MIRFeature>();
        LinkedHashSet<MIRFeature> visitedRight = new LinkedHashSet<MIRFeature>();

        //Trace left condition
        traceFeature(leftCondition, visitedLeft);
        //Trace right condition
        traceFeature(rightCondition, visitedRight);

        //Process left and right features
        for (MIRFeature vl : visitedLeft) {
            for (MIRFeature vr : visitedRight) {
                //Check if conditions already exist
                MIRJoinCondition joinCondition = null;
                Set<MIRJoinCondition> jconds = vl.getLeftOfJoinConditions();
                for (MIRJoinCondition jcond : jconds) {
                    if (vr == jcond.getRightFeature()) {
                        joinCondition = jcond;
                        break;
                    }
                }
                if (joinCondition == null) {
                    joinCondition = new MIRJoinCondition();
                    joinCondition.setName(vl.getName() + "=>" + vr.getName());
                    joinCondition.addLeftFeature(vl);
                    joinCondition.addRightFeature(vr);
                }
                joinConditions.add(joinCondition);
            }
        }
        return joinConditions;
    }

    /**
     * Searches the name parts of an expression node for a referenced feature that is a source of
     * the given feature map. It descends into referenced element nodes not yet in visitedNodes.
     * The first match found, depth first, is returned, or null when there is none.
     */
    private MIRFeature getReferencedFeature(MIRElementNode expressionNode, MIRFeatureMap featureMap, LinkedHashSet<MIRElementNode> visitedNodes) {
        MIRFeature condition = null;
        //Process name parts looking for referenced features
        Set<MIRElementNamePart> elementNameParts = expressionNode.getElementNameParts();
        for (MIRElementNamePart sp : elementNameParts) {
            //Check if condition
            if (sp.getSourceElementType() == 77) {
                //Check all referenced elements
                Set<MIRElement> elements = sp.getReferencedElements();
                for (MIRElement e : elements) {
                    if (e.isInstanceOf((short) 77)) {
                        Set<MIRFeatureMap> featureMaps = ((MIRFeature) e).getSourceOfFeatureMaps();
                        for (MIRFeatureMap fm : featureMaps) {
                            //Feature map match break loop
                            if (fm == featureMap) {
                                condition = (MIRFeature) e;
                                break;
                            }
                        }
                    } else if (e.isInstanceOf((short) 111) && (!visitedNodes.contains(e))) {
                        visitedNodes.add((MIRElementNode) e);
                        condition = getReferencedFeature((MIRElementNode) e, featureMap, visitedNodes);
                    }
                    if (condition != null) {
                        break;
                    }
                }
            }
            if (condition != null) {
                break;
            }
        }
        return condition;
    }

    /**
     * Finds the join partner of a condition feature inside the map's expression, or inside the
     * classifier map's expression when the map has none. For each name part referencing the
     * feature, it climbs the parents to the nearest operator node and the enclosing expression.
     * When that expression is the one in use, the operand on the other leg is resolved to a
     * feature. Both are then traced into pairwise join conditions. Only the first name part under
     * the expression is used.
     */
    private LinkedHashSet<MIRJoinCondition> getExpressionJoinConditions(MIRFeature conditionFeature, MIRFeatureMap featureMap) throws MIRException {
        //Search the feature expression[q.nationkey = nation.n_nationkey]
        MIRExpression expression = featureMap.getExpression() == null ? featureMap.getClassifierMap().getExpression() : featureMap.getExpression();

        //Container for join conditions
        LinkedHashSet<MIRJoinCondition> joinConditions = new LinkedHashSet<MIRJoinCondition>();

        //Do not process conditions without an expression
        if (expression == null) {
            return joinConditions;
        }
        //Get all element name parts referencing the feature conditionFeature that was mapped to the target feature
        Set<MIRElementNamePart> nameparts = conditionFeature.getReferencedByElementNameParts();
        for (MIRElementNamePart sp : nameparts) {
            //Trace to the corresponding expression
            MIRObject parentExpressionNode = sp.getParent();
            MIRExpression definition = null;
            boolean isRightNode = false;
            MIROperatorNode operatorNode = null;
            while (parentExpressionNode != null) {
                if (parentExpressionNode.isInstanceOf((short) 111)) {
                    // Updated at every element node on the way up, so the element node nearest the
                    // expression decides the value.
                    isRightNode = (((MIRElementNode) parentExpressionNode).getLeftOfOperatorNode() != null);
                }
                //Keep the nearest operator node
                if (operatorNode == null && parentExpressionNode.isInstanceOf((short) 115)) {
                    operatorNode = ((MIROperatorNode) parentExpressionNode);
                }
                //Get expression
                if (parentExpressionNode.isInstanceOf((short) 112)) {
                    definition = (MIRExpression) parentExpressionNode;
                    break;
                }
                parentExpressionNode = parentExpressionNode.getParent();
            }
            //Process the operator condition
            if (definition == expression && operatorNode != null) {
                MIRElementNode otherConditionNode = null;
                // Picks the operand opposite the one that references conditionFeature.
                MIRExpressionNode otherLeg = isRightNode ? operatorNode.getRightExpressionNode() : operatorNode.getLeftExpressionNode();
                if (otherLeg != null && otherLeg.isInstanceOf((short) 111)) {
                    otherConditionNode = (MIRElementNode) otherLeg;
                }
                //Process other node condition
                if (otherConditionNode != null) {
                    LinkedHashSet<MIRElementNode> visitedNodes = new LinkedHashSet<MIRElementNode>();
                    MIRFeature otherConditionFeature = getReferencedFeature(otherConditionNode, featureMap, visitedNodes);
                    // The order of the two features decides which side each becomes in
                    // getExpressionJoinConditions.
                    if (otherConditionFeature != null) {
                        //Get conditions
                        return getExpressionJoinConditions(isRightNode ? conditionFeature : otherConditionFeature, isRightNode ? otherConditionFeature : conditionFeature);
                    }
                }
                break;
            }
        }
        return joinConditions;
    }

    /**
     * Attaches a condition that is not yet in any relationship and has both features to the
     * relationship between their classifiers, with the given type and operation text. If no
     * relationship can be made because a classifier is null, the condition is deleted.
     */
    private void addJoinCondition(MIRJoinCondition joinCondition, MIRMappingModel model, String operation,
                                  byte joinType, String contextId) {
        if ((joinCondition.getJoinRelationship() == null) && (joinCondition.getLeftFeature() != null) && (joinCondition.getRightFeature() != null)) {
            MIRJoinRelationship jr = mergeJoinRelationship(model, joinCondition.getLeftFeature().getClassifier(),
                                                           joinCondition.getRightFeature().getClassifier(), joinType,
                                                           operation, contextId);
            if (jr != null) {
                jr.addJoinCondition(joinCondition);
            } else {
                joinCondition.delete();
            }
        }
    }

    /**
     * Builds join relationships in the given model for one join-like element. It collects the maps
     * feeding the element's conditions, plus the query join's own incoming map. With no maps and
     * both classifiers known, a relationship with an empty condition is made. Otherwise each map's
     * destination expression becomes the condition text. Conditions are taken from the expression
     * when possible. If not, each source feature is assigned to the left or right side, and a
     * single left-right condition is formed from the first feature of each side.
     */
    private void processJoinTransformations(MIRMappingModel model, MIRElement transformation, byte type, MIRClassifier leftClassifier, MIRClassifier rightClassifier) throws MIRException {
        LinkedHashSet<MIRConnectionDataSet> leftVisitedFeatures;
        LinkedHashSet<MIRConnectionDataSet> rightVisitedFeatures;
        //Collect condition objects in the query join
        ObjectCollector conditionCollector = new ObjectCollector(new short[]{84});
        transformation.depthTraversal(conditionCollector);
        Set<MIRCondition> conditions = conditionCollector.getObjects();
        ArrayList<MIRFeatureMap> processedFeatureMaps = new ArrayList<MIRFeatureMap>();
        String contextId = getContentId(model);
        for (MIRCondition condition : conditions) {
            //Collect feature maps into an array to avoid concurrent exceptions thrown by the model
            if (condition.getDestinationOfFeatureMap() != null) {
                processedFeatureMaps.add(condition.getDestinationOfFeatureMap());
            }
        }
        if (transformation.isInstanceOf((short) 334) && ((MIRQueryJoin) transformation).getDestinationOfFeatureMap() != null) {
            processedFeatureMaps.add(((MIRQueryJoin) transformation).getDestinationOfFeatureMap());
        }

        if ((processedFeatureMaps.size() == 0) && (leftClassifier != null) && (rightClassifier != null)) {
            //Build the join relationship from the connection portion
            mergeJoinRelationship(model, leftClassifier, rightClassifier, type, "", contextId);
        } else {
            for (MIRFeatureMap featureMap : processedFeatureMaps) {
                leftVisitedFeatures = new LinkedHashSet<MIRConnectionDataSet>();
                rightVisitedFeatures = new LinkedHashSet<MIRConnectionDataSet>();
                MIRJoinCondition leftRightCondition = new MIRJoinCondition();
                //Verify the conditions between the join feature map
                //Process join conditions for condition objects
                String destinationFeatureExpression = traceFeature(featureMap.getDestinationFeature(), null);
                Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
                for (MIRFeature cf : sourceFeatures) {
                    LinkedHashSet<MIRJoinCondition> expressionConditions = getExpressionJoinConditions(cf, featureMap);
                    for (MIRJoinCondition jcond : expressionConditions) {
                        addJoinCondition(jcond, model, destinationFeatureExpression, type, contextId);
                    }
                    //Check if condition belongs to the left or right side of the relationship
                    if (expressionConditions.size() == 0 && leftClassifier != null && rightClassifier != null) {
                        // When both sides are the same classifier, the first feature goes left and
                        // the next goes right once the left side has collected a data set. After
                        // the right side has data sets, further features go left again. Example:
                        // a, b, c of one table gives a left, b right, c left.
                        boolean isLeft = leftClassifier.containsFeature(cf);
                        //The join condition is processed using the comparison feature ROWID within the same classifier, in this case ensure the left and right classifiers are collected
                        //Only if there is at least 1 left-side feature
                        if (isLeft && (leftClassifier != rightClassifier || rightVisitedFeatures.size() != 0 || leftVisitedFeatures.size() <= 0)) {
                            traceCondition(leftVisitedFeatures, cf, new LinkedHashSet<MIRFeature>());
                            if (leftRightCondition.getLeftFeature() == null) {
                                leftRightCondition.addLeftFeature(cf);
                            }
                        } else {
                            traceCondition(rightVisitedFeatures, cf, new LinkedHashSet<MIRFeature>());
                            if (leftRightCondition.getRightFeature() == null) {
                                leftRightCondition.addRightFeature(cf);
                            }
                        }
                    }
                }

                //Add simple direct join condition
                if (leftRightCondition.getLeftFeature() != null && leftRightCondition.getRightFeature() != null) {
                    //Get current relationships to compare the target with the collected left-right objects
                    MIRJoinRelationship jr = getJoinRelationship(leftClassifier, rightClassifier, type, destinationFeatureExpression);

                    //If no join relationship exists or neither condition feature has lineage use the condition name
                    if ((jr == null || !leftRightCondition.getLeftFeature().hasLineageOption(1) && !leftRightCondition.getRightFeature().hasLineageOption(1))) {
                        leftRightCondition.setName(leftRightCondition.getLeftFeature().getName() + "=>" + leftRightCondition.getRightFeature().getName());
                        addJoinCondition(leftRightCondition, model, destinationFeatureExpression, type, contextId);
                    }
                }

                //Clean tmp join condition if this was not added to any join
                if (leftRightCondition.getJoinRelationship() == null) {
                    leftRightCondition.delete();
                }
            }
        }
    }

    /**
     * Summary-model version of the join processing. For every condition with an incoming map, it
     * splits the map's sources by membership in the left data set and traces each side back to
     * connection data sets. Every left-by-right pair is then merged between their summary copies,
     * with the map operation as condition and the content id as context. If either data set is
     * null, nothing is done.
     */
    private void processJoinTransformations(MIRMappingModel model, MIRDiModel summaryModel, MIRTransformation transformation,
                                            byte type, MIRTransformationDataSet leftTransformationDataSet,
                                            MIRTransformationDataSet rightTransformationDataSet) throws MIRException {

        //If at least one TDS is missing we cannot process the summary
        if ((leftTransformationDataSet == null) || (rightTransformationDataSet == null)) {
            return;
        }

        LinkedHashSet<MIRConnectionDataSet> leftVisitedFeatures;
        LinkedHashSet<MIRConnectionDataSet> rightVisitedFeatures;

        ObjectCollector conditionCollector = new ObjectCollector(new short[]{84});
        transformation.depthTraversal(conditionCollector);
        Set<MIRCondition> conditions = conditionCollector.getObjects();
        //Process condition objects
        for (MIRCondition condition : conditions) {
            MIRFeatureMap featureMap = condition.getDestinationOfFeatureMap();
            if (featureMap != null) {
                String operation = featureMap.getOperation();

                leftVisitedFeatures = new LinkedHashSet<MIRConnectionDataSet>();
                rightVisitedFeatures = new LinkedHashSet<MIRConnectionDataSet>();

                Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
                for (MIRFeature cf : sourceFeatures) {
                    //Check if condition belongs to the left or right side of the relationship
                    if (leftTransformationDataSet.containsFeature(cf)) {
                        traceCondition(leftVisitedFeatures, cf, new LinkedHashSet<MIRFeature>());
                    } else {
                        traceCondition(rightVisitedFeatures, cf, new LinkedHashSet<MIRFeature>());
                    }
                }

                //Check if the join relationship was already processed
                if (leftVisitedFeatures.size() > 0 && rightVisitedFeatures.size() > 0) {
                    //Generate all join relationship combinations
                    for (MIRConnectionDataSet leftDataSet : leftVisitedFeatures) {
                        for (MIRConnectionDataSet rightDataSet : rightVisitedFeatures) {
                            MIRConnectionDataSet summaryLeftDataSet = searchSummaryConnectionDataSet(leftDataSet, summaryModel);
                            MIRConnectionDataSet summaryRightDataSet = searchSummaryConnectionDataSet(rightDataSet, summaryModel);

                            mergeJoinRelationship(summaryModel, summaryLeftDataSet, summaryRightDataSet, type, operation, getContentId(model));
                        }
                    }
                }
            }
        }
    }

    /**
     * Records join relationships inside a single mapping model. featureSummaries is cleared first
     * because the traces below read it. The model's join transformations, query joins, lookups and
     * readers are processed in that order. Lookups use join type 5 and fall back to the output
     * data set for a missing control or data side. Readers use type 0, with the first connection
     * data set of each classifier map as the left side and the rest as the right side.
     */
    public void processJoinRelationship(MIRMappingModel model) throws MIRException {
        featureSummaries.clear();
        //Collect objects on the model that represents a join
        ObjectCollector joinTransformationCollector = new ObjectCollector(new short[]{240});
        model.depthTraversal(joinTransformationCollector);
        //Process join transformations objects in the model
        Set<MIRJoinTransformation> joinTransformations = joinTransformationCollector.getObjects();
        //Process join conditions in the joinTransformations
        for (MIRJoinTransformation joinTransformation : joinTransformations) {
            //Get left and right data sets
            MIRTransformationDataSet leftTransformationDataSet = joinTransformation.getLeftTransformationDataSet();
            MIRTransformationDataSet rightTransformationDataSet = joinTransformation.getRightTransformationDataSet();
            processJoinTransformations(model, joinTransformation, joinTransformation.getType(),
                                       leftTransformationDataSet, rightTransformationDataSet);
        }

        //Collect objects on the model that represents a query join
        ObjectCollector queryJoinCollector = new ObjectCollector(new short[]{334});
        model.depthTraversal(queryJoinCollector);
        //Process join conditions in the joins exported as expressions in the user query
        Set<MIRQueryJoin> queryJoins = queryJoinCollector.getObjects();
        //Process join conditions in the joinTransformations
        for (MIRQueryJoin queryJoin : queryJoins) {
            MIRQueryTable leftQueryTable = queryJoin.getLeftQueryTable();
            MIRQueryTable rightQueryTable = queryJoin.getRightQueryTable();
            processJoinTransformations(model, queryJoin, queryJoin.getJoinType(), leftQueryTable, rightQueryTable);
        }

        //Collect objects on the model that represents a lookup join
        ObjectCollector lookupTransformationCollector = new ObjectCollector(new short[]{241});
        model.depthTraversal(lookupTransformationCollector);
        //Process join conditions for lookup transformations
        Set<MIRLookupTransformation> lookupTransformations = lookupTransformationCollector.getObjects();
        //Extract classifier map reporting joins
        for (MIRLookupTransformation lookupTransformation : lookupTransformations) {
            //Get left and right TDS, falling back to the output TDS when no control/data TDS exists
            MIRTransformationDataSet left = lookupTransformation.getControlTransformationDataSet();
            MIRTransformationDataSet right = lookupTransformation.getDataTransformationDataSet();
            if (left == null) {
                left = lookupTransformation.getOutputTransformationDataSet();
            }
            if (right == null) {
                right = lookupTransformation.getOutputTransformationDataSet();
            }
            //Get left and right tds for the lookup key
            processJoinTransformations(model, lookupTransformation, (byte) 5, left, right);
        }

        //Collect objects on the model that represents a reader transformation
        ObjectCollector readerTransformationCollector = new ObjectCollector(new short[]{251});
        model.depthTraversal(readerTransformationCollector);

        //Extract classifier map reporting joins
        Set<MIRReaderTransformation> readerTransformations = readerTransformationCollector.getObjects();
        for (MIRReaderTransformation readerTransformation : readerTransformations) {
            //Collect classifier map
            Set<MIRClassifierMap> classifierMaps = readerTransformation.getClassifierMaps();
            for (MIRClassifierMap classifierMap : classifierMaps) {
                LinkedHashSet<MIRConnectionDataSet> leftTables = new LinkedHashSet<MIRConnectionDataSet>();
                LinkedHashSet<MIRConnectionDataSet> rightTables = new LinkedHashSet<MIRConnectionDataSet>();
                Set<MIRClassifier> sources = classifierMap.getSourceClassifiers();
                //The first data set is the left side, the others the right side
                for (MIRClassifier cls : sources) {
                    if (cls.isInstanceOf((short) 254)) {
                        if (leftTables.size() == 0) {
                            leftTables.add((MIRConnectionDataSet) cls);
                        } else if (!rightTables.contains(cls)) {
                            rightTables.add((MIRConnectionDataSet) cls);
                        }
                    }
                }
                if (leftTables.size() > 0 && rightTables.size() > 0) {
                    for (MIRConnectionDataSet leftTable : leftTables) {
                        for (MIRConnectionDataSet rightTable : rightTables) {
                            processJoinTransformations(model, readerTransformation, (byte) 0, leftTable, rightTable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies join relationships from a runtime model onto the summary model's data sets. It covers
     * join transformations, lookups and readers. Unlike the public version, query joins are not
     * processed and lookups have no output fallback, so a lookup missing either data set is
     * skipped by the callee. Reader joins take the classifier map operation as their condition.
     */
    private void processJoinRelationship(MIRMappingModel model, MIRDiModel summaryModel) throws MIRException {

        //Collect objects on the model that represents a join
        ObjectCollector joinTransformationCollector = new ObjectCollector(new short[]{240});
        model.depthTraversal(joinTransformationCollector);
        //Process join transformations objects in the model
        Set<MIRJoinTransformation> joinTransformations = joinTransformationCollector.getObjects();
        //Process join conditions in the joinTransformations
        for (MIRJoinTransformation joinTransformation : joinTransformations) {
            //Get left and right data sets
            MIRTransformationDataSet leftTransformationDataSet = joinTransformation.getLeftTransformationDataSet();
            MIRTransformationDataSet rightTransformationDataSet = joinTransformation.getRightTransformationDataSet();
            processJoinTransformations(model, summaryModel, joinTransformation, joinTransformation.getType(),
                                       leftTransformationDataSet, rightTransformationDataSet);
        }
        //Collect objects on the model that represents a lookup join
        ObjectCollector lookupTransformationCollector = new ObjectCollector(new short[]{241});
        model.depthTraversal(lookupTransformationCollector);
        //Process join conditions for lookup transformations
        Set<MIRLookupTransformation> lookupTransformations = lookupTransformationCollector.getObjects();
        //Extract classifier map reporting joins
        for (MIRLookupTransformation lookupTransformation : lookupTransformations) {
            //Get left and right data sets
            MIRTransformationDataSet leftTransformationDataSet = lookupTransformation.getControlTransformationDataSet();
            MIRTransformationDataSet rightTransformationDataSet = lookupTransformation.getDataTransformationDataSet();
            processJoinTransformations(model, summaryModel, lookupTransformation, (byte) 5,
                                       leftTransformationDataSet, rightTransformationDataSet);
        }
        //Collect objects on the model that represents a reader transformation
        ObjectCollector readerTransformationCollector = new ObjectCollector(new short[]{251});
        model.depthTraversal(readerTransformationCollector);
        //Extract classifier map reporting joins
        Set<MIRReaderTransformation> readerTransformations = readerTransformationCollector.getObjects();
        for (MIRReaderTransformation readerTransformation : readerTransformations) {
            //Collect classifier map
            Set<MIRClassifierMap> classifierMaps = readerTransformation.getClassifierMaps();
            for (MIRClassifierMap classifierMap : classifierMaps) {
                LinkedHashSet<MIRConnectionDataSet> leftTables = new LinkedHashSet<MIRConnectionDataSet>();
                LinkedHashSet<MIRConnectionDataSet> rightTables = new LinkedHashSet<MIRConnectionDataSet>();
                Set<MIRClassifier> sources = classifierMap.getSourceClassifiers();
                //The first data set is the left side, the others the right side
                for (MIRClassifier cls : sources) {
                    if (cls.isInstanceOf((short) 254)) {
                        if (leftTables.size() == 0) {
                            leftTables.add((MIRConnectionDataSet) cls);
                        } else if (!rightTables.contains(cls)) {
                            rightTables.add((MIRConnectionDataSet) cls);
                        }
                    }
                }
                if (leftTables.size() > 0 && rightTables.size() > 0) {
                    for (MIRConnectionDataSet leftTable : leftTables) {
                        for (MIRConnectionDataSet rightTable : rightTables) {
                            mergeJoinRelationship(summaryModel, searchSummaryConnectionDataSet(leftTable, summaryModel), searchSummaryConnectionDataSet(rightTable, summaryModel),
                                                  (byte) 0, classifierMap.getOperation(), getContentId(model));
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges one runtime model into the summary model. The order is needed: store connections are
     * merged first because that fills attributes and featureAttributes, which the join and
     * summary-map steps use to find the copies. Each incoming summary map of a source attribute is
     * then re-created on its summary attribute. A map with the same operation (ignoring case) and
     * the same content id is reused. Only ends that have a summary copy are kept.
     */
    public void summarizeModel(MIRMappingModel sourceModel, MIRDiModel summaryModel) throws MIRException {
        //Features collected while merging the store connections
        LinkedHashSet<MIRFeature> attributes = new LinkedHashSet<MIRFeature>();
        //Merge store connection objects
        mergeStoreConnections(sourceModel, summaryModel, attributes);

        //Process join relationships in the model
        processJoinRelationship(sourceModel, summaryModel);

        //Traverse collected features and feature maps
        for (MIRFeature f : attributes) {
            // Never null here, because mergeClassifier records every feature in both collections
            // together.
            MIRConnectionDataAttribute targetAttribute = featureAttributes.get(f);
            //Check if feature is an imprinted feature
            if (f.isInstanceOf((short) 261) || f.isInstanceOf((short) 242) || f.isInstanceOf((short) 329)) {
                Set<MIRSummaryMap> sourceDestinationOfSummaryMaps = f.getDestinationOfSummaryMaps();
                for (MIRSummaryMap sourceSummaryMap : sourceDestinationOfSummaryMaps) {
                    MIRSummaryMap targetMap = null;
                    Set<MIRSummaryMap> ds = targetAttribute.getDestinationOfSummaryMaps();
                    // When several maps match, the last one iterated is used.
                    for (MIRSummaryMap tmptargetMap : ds) {
                        if (tmptargetMap.getOperation().compareToIgnoreCase(sourceSummaryMap.getOperation()) == 0 &&
                            tmptargetMap.getExternalContentId().compareToIgnoreCase(getContentId(sourceModel)) == 0) {
                            targetMap = tmptargetMap;
                        }
                    }

                    //Check if the summary map was already created if not create a new one
                    if (targetMap == null) {
                        targetMap = new MIRSummaryMap(sourceSummaryMap);
                        targetMap.addDestinationFeature(targetAttribute);
                        targetMap.setExternalContentId(getContentId(sourceModel));
                    }
                    //Start tracing source features
                    Set<MIRFeature> sourceFeatures = sourceSummaryMap.getSourceFeatures();
                    for (MIRFeature sf : sourceFeatures) {
                        MIRConnectionDataAttribute sourceAttribute = featureAttributes.get(sf);
                        if (sourceAttribute != null && !targetMap.containsSourceFeature(sourceAttribute)) {
                            targetMap.addSourceFeature(sourceAttribute);
                        }
                    }
                    //Start tracing control features
                    Set<MIRFeature> controlFeatures = sourceSummaryMap.getControlFeatures();
                    for (MIRFeature cf : controlFeatures) {
                        MIRConnectionDataAttribute controlAttribute = featureAttributes.get(cf);
                        if (controlAttribute != null && !targetMap.containsControlFeature(controlAttribute)) {
                            targetMap.addControlFeature(controlAttribute);
                        }
                    }
                    //Start tracing data control features
                    Set<MIRFeature> dataControlFeatures = sourceSummaryMap.getDataControlFeatures();
                    for (MIRFeature cf : dataControlFeatures) {
                        MIRConnectionDataAttribute controlAttribute = featureAttributes.get(cf);
                        if (controlAttribute != null && !targetMap.containsDataControlFeature(controlAttribute)) {
                            targetMap.addDataControlFeature(controlAttribute);
                        }
                    }
                    //Verify that a summary map actually carries information otherwise remove it
                    if (targetMap.getSourceFeatureCount() == 0 &&
                        targetMap.getControlFeatureCount() == 0 &&
                        targetMap.getDataControlFeatureCount() == 0 &&
                        targetMap.getOperation().isEmpty()) {
                        // A map that ends up carrying nothing is only detached from its
                        // destination feature, not deleted.
                        targetMap.removeDestinationFeature();
                    }
                }
            }
        }
    }

    /**
     * Loads one runtime model through the cache, merges it into the summary model, and then
     * releases it. A MIRException during loading or merging is logged at debug level, so one bad
     * runtime model does not stop the others. If loading fails, runtimeModel is still null and
     * nothing is released.
     */
    protected void summarizeRuntime(MIRDiRuntimeContent content, MIRDiModel summaryModel) throws MIRException {
        MIRDiModel runtimeModel = null;
        try {
            runtimeModel = (MIRDiModel) mixCache.loadModel(content);
            summarizeModel(runtimeModel, summaryModel);
        } catch (MIRException e) {
            BLIB.DBG_DEBUG.log(e, new String[]{"Fail to process summary of runtime"});
        } finally {
            //Also after a failure, once the model was loaded
            if (runtimeModel != null) {
                mixCache.removeModel(runtimeModel);
                runtimeModel.delete();
            }
        }
    }

    protected void summarizeFolder(MIRFolderContent content, MIRDiModel summaryModel) throws MIRException {
        // Folders are walked recursively. Executable design contents contribute each runtime
        // content they executed, and runtime contents are summarized directly. Other content types
        // are ignored.
        if (content.isInstanceOf((short) 157)) {
            Set<MIRFolderContent> folderContents = ((MIRFolder) content).getFolderContents();
            for (MIRFolderContent c : folderContents) {
                summarizeFolder(c, summaryModel);
            }
        } else if (content.isInstanceOf((short) 278) && ((MIRDiDesignContent) content).getExecutable()) {
            Set<MIRDiRuntimeContent> diRuntimeContents = ((MIRDiDesignContent) content).getExecutedDiRuntimeContents();
            for (MIRDiRuntimeContent c : diRuntimeContents) {
                summarizeRuntime(c, summaryModel);
            }
        } else if (content.isInstanceOf((short) 283)) {
            summarizeRuntime((MIRDiRuntimeContent) content, summaryModel);
        }
    }

    /**
     * Creates the summary content and model in the directory model and gives the model a metadata
     * origin copied from the directory model with the summary profile. It then summarizes every
     * folder content, sets usage on each merged store connection, factorizes types, saves the
     * content and releases the summary model from the cache and memory. The returned content is
     * the one saved by the cache.
     */
    public MIRLineageSummaryContent summarizeDirectoryStructure(MIRDirectoryStructureModel model) throws MIRException {
        MIRLineageSummaryContent summaryContent = new MIRLineageSummaryContent();
        summaryContent.setName(SUMMARY_CONTENT_NAME);
        summaryContent.setLastModificationTime(MIRDate.getCurrentDate());
        model.addFolderContent(summaryContent);

        MIRDiModel summaryModel = new MIRDiModel();
        summaryModel.setName(SUMMARY_MODEL_NAME);
        summaryContent.addModel(summaryModel);
        MIRMetadataOrigin metadataOrigin = new MIRMetadataOrigin();
        summaryModel.addMetadataOrigin(metadataOrigin);
        //Copy the metadata origin of the directory model
        if (model.getMetadataOrigin() != null) {
            metadataOrigin.setFrom(model.getMetadataOrigin());
        }
        metadataOrigin.setProfileId(ProfileIds.META_INTEGRATION_ETL_SUMMARY__RUNTIME_SUMMARY);

        //Summarize folder content
        Set<MIRFolderContent> folderContents = model.getFolderContents();
        for (MIRFolderContent c : folderContents) {
            summarizeFolder(c, summaryModel);
        }

        //Update connection usage in the summary model
        Set<MIRStoreConnection> sconnections = summaryModel.getStoreConnections();
        // Usage is set only after all runtime models are merged, so each connection sees the
        // connections of every runtime model.
        for (MIRStoreConnection sc : sconnections) {
            ensureSummaryUsage(model, sc);
        }

        //Factorize Type objects
        MIRTypeLib.factorizeTypes(summaryModel, true, true);

        //Save summary model
        mixCache.saveModel(summaryContent);
        // The summary model is removed from the cache and deleted after saving, so only the saved
        // content remains.
        mixCache.removeModel(summaryModel);
        summaryModel.delete();
        return summaryContent;
    }
}
