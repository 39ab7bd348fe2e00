package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;

/**
 * One answer of a poll; answerId is an integer as a string.
 */
public class Answer implements Serializable {
    private String answerId;
    private String answerText;

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerText() {
        return answerText;
    }
}
