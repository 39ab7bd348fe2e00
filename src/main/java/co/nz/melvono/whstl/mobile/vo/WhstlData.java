/*
 * Exposes one package-private string field through a getter with no setter.
 */
package co.nz.melvono.whstl.mobile.vo;

public class WhstlData {
	String password_validation;

	public String getPasswordValidation() {
		return password_validation;
	}
}
