package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;

/**
 * One reward amount the user can give; available is false when it exceeds the points left.
 */
public class RewardPoints implements Serializable {
	private int points;
	private boolean available;

	public int getPoints() {
		return points;
	}

	public boolean isAvailable() {
		return available;
	}
}
