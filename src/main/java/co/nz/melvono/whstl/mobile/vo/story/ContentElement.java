/*
 * Serializable value for one story body element whose contentType decides which fields matter: the
 * text fields, the video thumbnail and duration, the gallery list, or the poll data. The first six
 * fields have setters; poll, feedback and pollId can only be read.
 */
package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a story body. contentType is text, image, video, Gallery, Hyperlink or Poll;
 * a Poll element has poll while the user has not voted, feedback once the user has.
 */
public class ContentElement implements Serializable {
    private String contentType;
    private String content;
    private String title;
    private String videoThumbnail;
    private String duration;
    private ArrayList<GalleryContent> galleryContent;
    private Poll poll;
    private FeedbackResult feedback;
    private String pollId;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns the stored list itself, so changes to it change this element; it is null until set.
     */
    public ArrayList<GalleryContent> getGalleryContent() {
        return galleryContent;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setGalleryContent(ArrayList<GalleryContent> galleryContent) {
        this.galleryContent = galleryContent;
    }

    public Poll getPoll() {
        return poll;
    }

    public FeedbackResult getFeedback() {
        return feedback;
    }

    /**
     * The id is a field of its own apart from poll and feedback, so it can be read whichever of
     * the two is present.
     */
    public String getPollId() {
        return pollId;
    }
}
