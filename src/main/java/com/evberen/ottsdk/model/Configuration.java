/*
 * Holds a tenant configuration parsed by Gson: general configs, content languages, menus and
 * resource profiles. Each field is read from the JSON key named in its SerializedName and is
 * exposed through a getter with no setter.
 */
package com.evberen.ottsdk.model;

import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored tenant configuration.
 */
public class Configuration {

    @SerializedName("configs")
    @Expose
    private Configs configs;
    @SerializedName("contentLanguages")
    @Expose
    private List<ContentLanguage> contentLanguages;
    @SerializedName("menus")
    @Expose
    private List<Menu> menus;
    /**
     * The JSON key is singular but holds a list. Gson leaves any field whose key is absent as
     * null, so callers must null-check every getter here.
     */
    @SerializedName("resourceProfile")
    @Expose
    private List<ResourceProfile> resourceProfile;

    public Configs getConfigs() {
        return configs;
    }

    public List<ContentLanguage> getContentLanguages() {
        return contentLanguages;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public List<ResourceProfile> getResourceProfile() {
        return resourceProfile;
    }
}
