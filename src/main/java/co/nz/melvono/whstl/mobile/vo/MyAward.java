package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;

/**
 * One award received by the user. The date is epoch seconds as a string.
 */
public class MyAward implements Serializable {
	private String companyName;
	private String firstName;
	private String lastName;
	private String reason;
	private int points;
	private String date;

	public String getCompanyName() {
		return companyName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getReason() {
		return reason;
	}

	public int getPoints() {
		return points;
	}

	public String getDate() {
		return date;
	}
}
