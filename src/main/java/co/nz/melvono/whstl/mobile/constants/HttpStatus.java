package co.nz.melvono.whstl.mobile.constants;

/**
 * Mixes text outcomes with numeric codes. The numbers lie outside the three-digit HTTP status
 * range.
 */
public class HttpStatus {

    /**
     *  HTTP Request Response Code Success
     */
    public final static String SUCCESS = "Success";

    /**
     *  HTTP Request Response Code Fail
     */
    public final static String FAIL = "Failed";


    public final static int REGISTER_NOT_ACTIVATED = 1001;

    public final static int REGISTER_SUCCESS_CODE = 1023;



    /**
     * Forget Password Message
     */
    public final static int REGISTER_FORGET_PASSWORD = 1034;

}
