//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRAggregationTransformation extends MIRTransformation {
}
