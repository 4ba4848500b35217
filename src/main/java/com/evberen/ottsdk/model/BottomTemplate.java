/*
 * Describes a bottom template as Gson parses it: a code plus an ordered list of rows. Each row has
 * a data type and an ordered list of elements, and each element holds data, a display condition, a
 * code, a subtype and a target, all as strings. Nothing here interprets these strings; a reader
 * walks getRows and then each row's getTemplateElements. Any list or string the JSON lacks comes
 * back null, so both levels need null checks before iterating.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BottomTemplate {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("rows")
    @Expose
    private List<Row> rows;

    public String getCode() {
        return code;
    }

    /**
     * Returns the parsed list itself, in JSON order: null if "rows" was absent, and empty if it
     * was [].
     */
    public List<Row> getRows() {
        return rows;
    }

    public static class Row {

        @SerializedName("rowDataType")
        @Expose
        private String rowDataType;
        @SerializedName("templateElements")
        @Expose
        private List<TemplateElement> templateElements;

        public String getRowDataType() {
            return rowDataType;
        }

        public List<TemplateElement> getTemplateElements() {
            return templateElements;
        }
    }

    /**
     * Every value is kept as the raw string; displayCondition and target are not evaluated here.
     */
    public static class TemplateElement {

        @SerializedName("data")
        @Expose
        private String data;
        @SerializedName("displayCondition")
        @Expose
        private String displayCondition;
        @SerializedName("elementCode")
        @Expose
        private String elementCode;
        @SerializedName("elementSubtype")
        @Expose
        private String elementSubtype;
        @SerializedName("target")
        @Expose
        private String target;

        public String getData() {
            return data;
        }

        public String getDisplayCondition() {
            return displayCondition;
        }

        public String getElementCode() {
            return elementCode;
        }

        public String getElementSubtype() {
            return elementSubtype;
        }

        public String getTarget() {
            return target;
        }
    }
}
