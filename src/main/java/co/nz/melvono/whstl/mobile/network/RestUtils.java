/*
 * Reads a Retrofit response body into a string, either returning it or parsing it with JsonUtil
 * into a given model class.
 */
package co.nz.melvono.whstl.mobile.network;

import co.nz.melvono.whstl.mobile.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.client.Response;

/**
 * This class responsible for converting response string to required object type
 *
 */
@SuppressWarnings("ALL")
public class RestUtils {

    /**
     * Lines are joined without their line breaks. Any read error, including a null body, is only
     * printed, and parsing goes ahead with whatever text was read.
     */
    public static <T> T convertResponseToModel(Response r, Class<T> modelClass) {

        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader (r.getBody().in()));

            String line;
                while ((line = reader.readLine()) != null) sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JsonUtil.getInstance().fromJson(sb.toString(), modelClass);
    }

    /**
     * Reads the body the same way as convertResponseToModel but returns the raw text; if nothing
     * could be read, the result is an empty string.
     */
    public static String convertResponseString(Response r){
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(r.getBody().in()));

            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
