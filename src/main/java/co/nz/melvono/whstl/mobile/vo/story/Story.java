/*
 * Serializable value for one feed item: ids and display text, counts and the liked flag, the body,
 * comments, distance, location and the reply's error code. Fields up to the body have setters; the
 * ones from comments on are read-only.
 */
package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.List;

/**
 * A story or a staff offer. isoCreatedOn is epoch seconds, distance is in kilometres, code is the
 * error code of the reply (3030: unknown story id).
 */
public class Story implements Serializable {
    private String storyID;
    private String heading;
    private String thumbnail;
    private int version;
    private long isoCreatedOn;
    private int likesCount;
    /**
     * Read through isLiked() but written through setIsLiked(), so the two accessor names differ.
     */
    private boolean isLiked;
    private Body body;
    /**
     * totalCommentsCount is a separate field; nothing here keeps it equal to the size of this
     * list.
     */
    private List<Comment> comments;
    private int totalCommentsCount;
    /**
     * Boxed, so getDistance returns null when no distance was set, and unboxing that null throws
     * NullPointerException.
     */
    private Double distance;
    private Location location;
    private String logo;
    private String subtitle;
    /**
     * It is 0 unless set, so a check such as code == 3030 is false for a story without an error
     * code.
     */
    private int code;

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getIsoCreatedOn() {
        return isoCreatedOn;
    }

    public void setIsoCreatedOn(long isoCreatedOn) {
        this.isoCreatedOn = isoCreatedOn;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public Double getDistance() {
        return distance;
    }

    public Location getLocation() {
        return location;
    }

    public String getLogo() {
        return logo;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCode() {
        return code;
    }
}
