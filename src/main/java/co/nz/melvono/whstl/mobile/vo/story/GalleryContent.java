/*
 * Serializable pair of an image string and a title, both readable and settable, held in a
 * ContentElement's gallery list.
 */
package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;

/**
 * One picture of a gallery element.
 */
public class GalleryContent implements Serializable {
    private String image;
    private String title;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
