/*
 * Gson model for one page of search output. It holds the lastDoc and lastSearchOrder strings next
 * to a nested SearchCategoryData with the results. A missing key leaves its field null.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchSortingData {

    @SerializedName("lastDoc")
    @Expose
    private String lastDoc;
    @SerializedName("lastSearchOrder")
    @Expose
    private String lastSearchOrder;
    @SerializedName("searchResults")
    @Expose
    private SearchCategoryData searchResults;

    public String getLastDoc() {
        return lastDoc;
    }

    public String getLastSearchOrder() {
        return lastSearchOrder;
    }

    public SearchCategoryData getSearchResults() {
        return searchResults;
    }
}
