package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;

/**
 * The result of one answer: its votes, their share in whole percent, and whether it is the
 * user's own choice.
 */
public class PollFeedback implements Serializable {
    private String answerText;
    private int count;
    private int percentage;
    private boolean isSelected;

    public String getAnswerText() {
        return answerText;
    }

    public int getCount() {
        return count;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
