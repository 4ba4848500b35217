/*
 * Describes one menu entry parsed by Gson, with its display text, target path and a list of
 * SubMenu entries; all fields are read-only after parsing.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Menu {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("displayText")
    @Expose
    private String displayText;
    /**
     * Null when the JSON has no subMenus key, not an empty list.
     */
    @SerializedName("subMenus")
    @Expose
    private List<SubMenu> subMenus;
    @SerializedName("targetPath")
    @Expose
    private String targetPath;

    public String getCode() {
        return code;
    }

    public String getDisplayText() {
        return displayText;
    }

    public List<SubMenu> getSubMenus() {
        return subMenus;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
