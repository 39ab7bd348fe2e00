/*
 * Holds a story's content as an ordered list of ContentElement entries.
 */
package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a story, element by element.
 */
public class Body implements Serializable {
    private List<ContentElement> contentElements;

    public List<ContentElement> getContentElements() {
        return contentElements;
    }

    /**
     * Stores the given list reference itself; later changes to that list show through
     * getContentElements.
     */
    public void setContentElements(List<ContentElement> contentElements) {
        this.contentElements = contentElements;
    }
}
