package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;

/**
 * A colleague found by the awards search.
 */
public class Users implements Serializable {
	private String id;
	private String name;
	private String company;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}
}
