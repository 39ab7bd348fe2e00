/*
 * One lazily created Gson instance, shared by everyone who converts objects to JSON and back.
 */
package co.nz.melvono.whstl.mobile.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for turning objects into JSON and back.
 */
public class JsonUtil {

    private static JsonUtil instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized, so two threads calling this the first time cannot create two instances.
     */
    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
