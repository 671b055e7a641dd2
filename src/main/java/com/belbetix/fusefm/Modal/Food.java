/*
 * Holds one submenu entry as Gson fills it from the saved menu JSON; it has only getters.
 */
package com.belbetix.fusefm.Modal;

import java.io.Serializable;

/**
 * One submenu entry of a menu item, read by Gson from the backend's menu.
 */
public class Food implements Serializable {
    /**
     * Gson matches JSON keys to these field names, so renaming a field stops that key from being
     * read.
     */
    private String key, submenu_title, submenu_type, urls, cmsdata, audioUrl, submenu_header;
    /**
     * 0 when the key is absent; SubMenu_Fragment treats only 1 as needing login.
     */
    private int login_required;

    public String getKey() {
        return key;
    }

    public String getSubmenu_title() {
        return submenu_title;
    }

    public String getSubmenu_type() {
        return submenu_type;
    }

    public String getUrls() {
        return urls;
    }

    public String getCmsdata() {
        return cmsdata;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getSubmenu_header() {
        return submenu_header;
    }

    public int getLogin_required() {
        return login_required;
    }
}
