//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.sdk;

public class MIRConcreteType extends MIRType {
}
