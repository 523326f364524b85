//Part of the stand-in for the MIR SDK (no registry serves it).
package MITI.bridges.profiles;

public class ProfileIds {
    public static final int META_INTEGRATION = 1;
    public static final int META_INTEGRATION_ETL_SUMMARY__RUNTIME_SUMMARY = 2;
}
