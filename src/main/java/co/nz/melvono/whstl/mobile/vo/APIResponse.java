/*
 * Plain mutable holder for a server-style result: a success flag, a session token, first and last
 * names, a group-subscription flag, a likes count, and a numeric code with a message. Each getter
 * and setter reads or replaces its field directly with no checks, so a field that is never set
 * keeps the Java default of false, 0 or null.
 */
package co.nz.melvono.whstl.mobile.vo;

public class APIResponse {

    private boolean success;

    private String sessionToken;

    private String firstName;

    private boolean groupSubscription;

    private String surName;

    private int likesCount;

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public boolean isGroupSubscription() {
        return groupSubscription;
    }

    public void setGroupSubscription(boolean groupSubscription) {
        this.groupSubscription = groupSubscription;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * The boolean getter is named getSuccess, not isSuccess as isGroupSubscription is.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Declared after the other accessors but they work the same way: 0 and null until set.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
