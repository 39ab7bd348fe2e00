/*
 * Serializable value for one story comment: its id, the commenter's email, first name and surname,
 * the text and a last-modified time. Only the text has a setter; the other fields are read through
 * getters alone.
 */
package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;

/**
 * A comment on a story. isoLastModified is epoch seconds.
 */
public class Comment implements Serializable {
    private String commentId;
    private String commentedByEmail;
    private String firstName;
    private String surName;
    private String text;
    private long isoLastModified;

    public String getCommentId() {
        return commentId;
    }

    public String getCommentedByEmail() {
        return commentedByEmail;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurName() {
        return surName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getIsoLastModified() {
        return isoLastModified;
    }
}
