/*
 * Serializable holder of a total available points count as an int and a list of RewardPoints. The
 * list is null until set, and its setter keeps the reference it is given, not a copy.
 */
package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserData implements Serializable {
    private int total_available;
    private ArrayList<RewardPoints> reward_points;

    public int getTotalAvailable() {
        return total_available;
    }

    public void setTotalAvailable(int total_available) {
        this.total_available = total_available;
    }

    public ArrayList<RewardPoints> getRewardPoints() {
        return reward_points;
    }

    public void setRewardPoints(ArrayList<RewardPoints> reward_points) {
        this.reward_points = reward_points;
    }
}
