/*
 * Holds a form as a list of elements, parsed from JSON by Gson; every element value is kept as a
 * raw string and nothing here converts or validates it.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormData {

    @SerializedName("elements")
    @Expose
    private List<FormElement> elements;

    public List<FormElement> getElements() {
        return elements;
    }

    /**
     * Each of the five fields is a String with only a getter; fieldType is not checked against any
     * set of values, so code reading data or value must handle types it does not know.
     */
    public static class FormElement {

        @SerializedName("data")
        @Expose
        private String data;
        @SerializedName("elementCode")
        @Expose
        private String elementCode;
        @SerializedName("fieldType")
        @Expose
        private String fieldType;
        @SerializedName("formCode")
        @Expose
        private String formCode;
        @SerializedName("value")
        @Expose
        private String value;

        public String getData() {
            return data;
        }

        public String getElementCode() {
            return elementCode;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getFormCode() {
            return formCode;
        }

        public String getValue() {
            return value;
        }
    }
}
