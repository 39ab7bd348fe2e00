/*
 * Holds either a channel (groupID, groupName, groupType, isSubscribed) or an item category (id,
 * title). Whichever set of fields the source does not fill stays null, or false for isSubscribed.
 */
package co.nz.melvono.whstl.mobile.vo;

/**
 * A channel (groupID, groupName, groupType, isSubscribed) or an item category (id, title).
 */
public class Group {
    private String groupID;
    private String groupName;
    private String groupType;
    private boolean isSubscribed;
    private String id;
    private String title;

    public Group() {
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * False both for an unsubscribed channel and for any category object.
     */
    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
