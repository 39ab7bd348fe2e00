/*
 * Holds the three group type strings, mandatory, optional and corporate, in lowercase for
 * comparison with group data.
 */
package co.nz.melvono.whstl.mobile.constants;

public class GroupType {

    /**
     *  Mandatory Group type
     */
    public final static String GROUP_TYPE_MANDATORY =
            "mandatory";

    /**
     *  Optional Group type
     */
    public final static String GROUP_TYPE_OPTIONAL =
            "optional";


    public final static String GROUP_TYPE_CORPORATE =
            "corporate";

}
