package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.List;

/**
 * An open poll: its question and the answers to choose from.
 */
public class Poll implements Serializable {
    private String question;
    private List<Answer> answers;

    public String getQuestion() {
        return question;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
