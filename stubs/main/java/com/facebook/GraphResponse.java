// Stand-in for facebook-core's GraphResponse (Facebook Login, a sign-in service).
package com.facebook;

import org.json.JSONObject;

/** The answer to a GraphRequest. */
public class GraphResponse {
    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: 200, graphObject: " + graphObject + ", error: null}";
    }
}
