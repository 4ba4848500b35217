/*
 * Gson serializes this as a request body: boxId, path and tag come through the constructor, and
 * sessionId is assigned afterwards.
 */
package com.evberen.ottsdk.model.user

import com.google.gson.annotations.SerializedName

data class UserAuthSSORequestBody(
    @SerializedName("boxId")
    val boxId: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("tag")
    val tag: String
) {
    // Not part of equals/hashCode/toString; set after construction
    @SerializedName("sessionId")
    lateinit var sessionId: String
}
