/*
 * Holds two point totals as strings and last month's received count as an int. The getters return
 * the fields exactly as stored.
 */
package co.nz.melvono.whstl.mobile.vo;

public class AwardPoints {
	private String total_available;
	private String total_received;
	private int last_month_received;

	public String getTotalAvailable() {
		return total_available;
	}

	/**
	 * This setter keeps the underscore in its name, unlike its getter getTotalAvailable and the
	 * other setters.
	 */
	public void setTotal_available(String total_available) {
		this.total_available = total_available;
	}

	public String getTotalReceived() {
		return total_received;
	}

	public void setTotalReceived(String total_received) {
		this.total_received = total_received;
	}

	public int getLastMonthReceived() {
		return last_month_received;
	}

	public void setLastMonthReceived(int last_month_received) {
		this.last_month_received = last_month_received;
	}
}
