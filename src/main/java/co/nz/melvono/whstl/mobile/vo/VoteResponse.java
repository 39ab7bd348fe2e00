/*
 * Read-only points count and first name, and nothing here assigns them.
 */
package co.nz.melvono.whstl.mobile.vo;

public class VoteResponse {
	private int points;
	private String firstName;

	public int getPoints() {
		return points;
	}

	public String getFirstName() {
		return firstName;
	}
}
