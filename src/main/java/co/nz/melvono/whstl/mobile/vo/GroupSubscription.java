/*
 * Holds two lists of group IDs, one subscribed and one unsubscribed, both null until set. The
 * setters keep the given list reference itself, so later changes to that list show through the
 * getters.
 */
package co.nz.melvono.whstl.mobile.vo;

import java.util.List;

public class GroupSubscription {

    private List<String> subscribedGroupID;
    private List<String> unsubscribedGroupID;

    public List<String> getSubscribedGroupID() {
        return subscribedGroupID;
    }

    public void setSubscribedGroupID(List<String> subscribedGroupID) {
        this.subscribedGroupID = subscribedGroupID;
    }

    public List<String> getUnsubscribedGroupID() {
        return unsubscribedGroupID;
    }

    public void setUnsubscribedGroupID(List<String> unsubscribedGroupID) {
        this.unsubscribedGroupID = unsubscribedGroupID;
    }
}
