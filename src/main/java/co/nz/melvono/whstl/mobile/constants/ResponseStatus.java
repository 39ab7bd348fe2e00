/*
 * Declares a class with no fields or methods.
 */
package co.nz.melvono.whstl.mobile.constants;

public class ResponseStatus {
}
