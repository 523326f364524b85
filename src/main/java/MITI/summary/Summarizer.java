package MITI.summary;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.messages.MIRSummaryUtil.SUMMY;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRNamespace;
import MITI.sdk.mix.MIRMixCache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the summary expression of a feature from the operations of the feature maps that feed
 * it, down to the features that have no incoming map.
 */
public class Summarizer {
    private static final Pattern AGGREGATE_CALL = Pattern.compile("\\b(SUM|COUNT|AVG|MIN|MAX)\\s*\\(", Pattern.CASE_INSENSITIVE);
    protected MIRMixCache mixCache;
    protected boolean preserveIsPassThrough;
    /**
     * The summary expression of each feature met while summarizing; callers fill and clear it.
     */
    protected LinkedHashMap<MIRFeature, SummaryExpression> featureSummaries = new LinkedHashMap<MIRFeature, SummaryExpression>();
    //Features whose expression is being built, so that a cycle is noticed
    private LinkedHashSet<MIRFeature> featuresInProgress = new LinkedHashSet<MIRFeature>();

    public Summarizer(MIRMixCache mixCache, boolean preserveIsPassThrough) {
        this.mixCache = mixCache;
        this.preserveIsPassThrough = preserveIsPassThrough;
    }

    //A name made only of letters, digits and '_' is kept, any other is put in square brackets
    public String makeNameSafe(String name) {
        return name.matches("[\\p{L}\\p{Nd}_]*") ? name : "[" + name + "]";
    }

    /**
     * Leaves the feature's expression in featureSummaries. An expression already there is kept.
     */
    public void buildSummaryExpression(MIRFeature feature, boolean printFullyQualifiedNames) {
        if (featureSummaries.get(feature) != null) {
            return;
        }
        SummaryExpression expression = new SummaryExpression("", false, false);
        if (feature.getDestinationOfFeatureMapCount() == 0) {
            //Leaf feature
            expression = new SummaryExpression(getSummaryName(feature, printFullyQualifiedNames), true, false);
        } else {
            featuresInProgress.add(feature);
            //The first map that yields a text gives the expression
            Set<MIRFeatureMap> featureMaps = feature.getDestinationOfFeatureMaps();
            for (MIRFeatureMap featureMap : featureMaps) {
                expression = buildSummaryExpression(feature, featureMap, printFullyQualifiedNames);
                if (!expression.getExpression().isEmpty()) {
                    break;
                }
            }
            featuresInProgress.remove(feature);
        }
        featureSummaries.put(feature, expression);
    }

    private SummaryExpression buildSummaryExpression(MIRFeature feature, MIRFeatureMap featureMap, boolean printFullyQualifiedNames) {
        String operation = featureMap.getOperation();
        boolean aggregated = AGGREGATE_CALL.matcher(operation).find();
        boolean passThrough = false;
        StringBuilder sourceList = new StringBuilder();
        //Source expressions by source name, ignoring case
        TreeMap<String, String> sourceExpressions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        Set<MIRFeature> sourceFeatures = featureMap.getSourceFeatures();
        for (MIRFeature source : sourceFeatures) {
            String sourceExpression = source.getName();
            if (featuresInProgress.contains(source)) {
                //A cycle: the source's own expression is still being built
                SUMMY.ERR_MISSED_FEATURE_WHILE_CALCULATING_SUMMARY.log(new String[]{source.getPath(), feature.getPath()});
            } else {
                buildSummaryExpression(source, printFullyQualifiedNames);
                SummaryExpression expression = featureSummaries.get(source);
                sourceExpression = expression.getExpression();
                passThrough = expression.isPassThrough() && preserveIsPassThrough;
                aggregated = aggregated || expression.isAggregated();
            }
            sourceList.append(sourceList.length() == 0 ? sourceExpression : ", " + sourceExpression);
            sourceExpressions.putIfAbsent(source.getName(), sourceExpression);
        }
        if (operation.isEmpty() && sourceFeatures.size() > 1) {
            //Several sources are listed, wrapped like an operation
            return new SummaryExpression("(" + sourceList + ")", false, aggregated);
        } else if (operation.isEmpty()) {
            return new SummaryExpression(sourceList.toString(), passThrough, aggregated);
        }
        return new SummaryExpression("(" + replaceSourceNames(feature, operation, sourceExpressions) + ")", false, aggregated);
    }

    /**
     * Replaces, in one pass, every whole-word occurrence of a source name in the operation by the
     * source's expression, ignoring case.
     */
    private String replaceSourceNames(MIRFeature feature, String operation, TreeMap<String, String> sourceExpressions) {
        if (sourceExpressions.isEmpty()) {
            return operation;
        }
        StringBuilder names = new StringBuilder();
        for (String name : sourceExpressions.keySet()) {
            names.append(names.length() == 0 ? "" : "|").append(Pattern.quote(name));
        }
        Matcher matcher = Pattern.compile("(?<!\\w)(" + names + ")(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(operation);
        TreeSet<String> usedNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        StringBuffer replaced = new StringBuffer();
        while (matcher.find()) {
            usedNames.add(matcher.group(1));
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(sourceExpressions.get(matcher.group(1))));
        }
        matcher.appendTail(replaced);
        for (String name : sourceExpressions.keySet()) {
            if (!usedNames.contains(name)) {
                SUMMY.WRN_SUMMARY_EXPRESSION_ISSUE.log(new String[]{feature.getPath(), operation, name});
            }
        }
        return replaced.toString();
    }

    //The feature's safe physical name, prefixed with its namespace, package and classifier when fully qualified
    private String getSummaryName(MIRFeature feature, boolean printFullyQualifiedNames) {
        String name = makeNameSafe(MIRBridgeLib.getPhysicalName(feature));
        MIRClassifier classifier = feature.getClassifier();
        if (printFullyQualifiedNames && classifier != null) {
            name = makeNameSafe(MIRBridgeLib.getPhysicalName(classifier)) + "." + name;
            MIRConnectionDataPackage dataPackage = classifier.getConnectionDataPackage();
            if (dataPackage != null) {
                name = makeNameSafe(MIRBridgeLib.getPhysicalName(dataPackage)) + "." + name;
                MIRNamespace namespace = dataPackage.getNamespace();
                if (namespace != null) {
                    name = makeNameSafe(MIRBridgeLib.getPhysicalName(namespace)) + "." + name;
                }
            }
        }
        return name;
    }
}
