//Part of the stand-in for the MIR SDK (no registry serves it): the table of element-type codes.
package MITI.sdk;

import java.util.HashMap;
import java.util.Map;

public class MIRElementType {
    //Code and class; the codes that name no class have a name instead, a class named twice keeps its first code
    private static final Object[][] ELEMENT_TYPES = {
        {4, MIRBaseType.class}, {5, MIRDerivedType.class}, {75, MIRClassifier.class}, {77, MIRFeature.class},
        {78, MIRFeatureMap.class}, {79, MIRTransformation.class}, {80, MIRMappingModel.class}, {84, MIRCondition.class},
        {89, "Filter"}, {92, "Join"}, {99, MIRStructuralFeature.class}, {111, MIRElementNode.class},
        {112, MIRExpression.class}, {115, MIROperatorNode.class}, {157, MIRFolder.class},
        {215, MIRConnectionPackage.class}, {218, MIRModel.class}, {219, MIRAggregationTransformation.class},
        {220, MIRConnectedTransformation.class}, {237, MIRFilterTransformation.class}, {238, MIRConnectedTransformation.class},
        {240, MIRJoinTransformation.class}, {241, MIRLookupTransformation.class}, {242, MIRQueryColumn.class},
        {243, MIRQueryTable.class}, {251, MIRReaderTransformation.class}, {254, MIRConnectionDataSet.class},
        {257, MIRCallTransformation.class}, {260, MIRWriterTransformation.class},
        {261, MIRConnectionDataAttribute.class}, {278, MIRDiDesignContent.class}, {283, MIRDiRuntimeContent.class},
        {286, MIRDirectoryStructureModel.class}, {295, MIRStoreContent.class}, {318, MIRSqlQuery.class},
        {320, MIREmbeddedCallTransformation.class}, {321, MIRConnectionNamespace.class}, {334, MIRQueryJoin.class},
        {346, MIRJoinRelationship.class},
        {901, MIRObject.class}, {902, MIRModelObject.class}, {903, MIRElement.class}, {904, MIRNamespaceElement.class},
        {905, MIRNamespace.class}, {906, MIRDataPackage.class}, {907, MIRConnectionDataPackage.class},
        {908, MIRTransformationDataSet.class}, {909, MIRExpressionNode.class}, {910, MIRElementNamePart.class},
        {911, MIRClassifierMap.class}, {912, MIRSummaryMap.class}, {913, MIRJoinCondition.class},
        {914, MIRStoreConnection.class}, {915, MIRConnection.class}, {916, MIRContent.class},
        {917, MIRFolderContent.class}, {918, MIRLineageSummaryContent.class}, {919, MIRDiModel.class},
        {920, MIRType.class}, {921, MIRConcreteType.class}, {922, MIRMetadataOrigin.class},
        {923, MIRPropertyType.class}, {924, MIRPropertyValue.class}, {925, MIREmbeddedCallStep.class}
    };
    private static final Map<Short, Object> TYPES = new HashMap<Short, Object>();
    private static final Map<Class<?>, Short> CODES = new HashMap<Class<?>, Short>();

    static {
        for (Object[] elementType : ELEMENT_TYPES) {
            short code = ((Integer) elementType[0]).shortValue();
            TYPES.put(code, elementType[1]);
            if (elementType[1] instanceof Class) {
                CODES.putIfAbsent((Class<?>) elementType[1], code);
            }
        }
    }

    //The class name without its MIR prefix, or the name of a code that names no class
    public static String getName(short elementType) {
        Object type = TYPES.get(elementType);
        return type instanceof Class ? ((Class<?>) type).getSimpleName().substring(3) : String.valueOf(type);
    }

    static short getElementType(Class<?> c) {
        return CODES.get(c);
    }

    //True when the object's class is the class of the code or a subclass of it
    static boolean isInstanceOf(MIRObject o, short elementType) {
        Object type = TYPES.get(elementType);
        return type instanceof Class && ((Class<?>) type).isInstance(o);
    }
}
