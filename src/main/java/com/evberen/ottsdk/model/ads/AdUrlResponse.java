package com.evberen.ottsdk.model.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ad URLs configured for a page; each entry names its kind (pre/mid/post roll or VMAP).
 */
public class AdUrlResponse {

    @SerializedName("adUrlTypes")
    @Expose
    private List<AdUrlType> adUrlTypes;

    public List<AdUrlType> getAdUrlTypes() {
        return adUrlTypes;
    }
}
