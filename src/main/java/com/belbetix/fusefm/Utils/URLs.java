/*
 * Builds the backend's addresses. getBaseUrl reads the base from resources through the application
 * instance, and each constant or method gives a path that callers such as FormRequest append to
 * it. Because every path starts with "/", base plus "/login" forms the full address.
 */
package com.belbetix.fusefm.Utils;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Volley.AppController;

/**
 * The backend's address (string resource base_url, no trailing "/") and its endpoint paths.
 */
public class URLs {
    public static final String VALIDATE_ACCESS_TOKEN = "/validate_access_token";
    public static final String VALIDATE_SHOP = "/validate_shop";
    public static final String APP_INFO = "/app_info";
    public static final String FEEDS = "/feeds";
    public static final String CHAT = "/chat";
    public static final String NOTIFICATIONS = "/notifications";
    public static final String HAPPY_METER = "/happy_meter";
    public static final String SONG_REQUEST = "/song_request";

    /**
     * Reads the resource on every call, so AppController's instance must already exist.
     */
    public static String getBaseUrl() {
        return AppController.getInstance().getString(R.string.base_url);
    }

    public static String LOGIN() {
        return "/login";
    }

    public static String FORGOT() {
        return "/forgot";
    }

    public static String REGISTER() {
        return "/register";
    }
}
