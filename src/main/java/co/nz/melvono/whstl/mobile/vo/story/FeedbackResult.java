package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.List;

/**
 * The results of a poll the user has voted in.
 */
public class FeedbackResult implements Serializable {
    private String question;
    private List<PollFeedback> pollFeedback;

    public String getQuestion() {
        return question;
    }

    public List<PollFeedback> getPollFeedback() {
        return pollFeedback;
    }
}
