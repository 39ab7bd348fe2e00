package co.nz.melvono.whstl.mobile.vo;

/**
 * The body of a failed server reply, read with RetrofitError.getBodyAs(APIError.class).
 */
public class APIError {
    private boolean success;
    private int code;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
