/*
 * Holds the custom C2D_MESSAGE permission string for the nz.co.wpp application.
 */
package co.nz.melvono.whstl;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "nz.co.wpp.permission.C2D_MESSAGE";
  }
}
