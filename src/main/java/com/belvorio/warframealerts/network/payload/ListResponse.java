/*
 * Parses an alert list reply. The status string decides whether the "data" array is read, and each
 * element becomes an Alert appended to items in array order.
 */
package com.belvorio.warframealerts.network.payload;

import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListResponse {
    private List<Alert> items = new ArrayList<>();
    private ApiResponse status;

    public ListResponse(JSONObject json) throws JSONException {
        parse(json);
    }

    public ListResponse addItem(Alert item) {
        items.add(item);
        return this;
    }

    public ListResponse setStatus(ApiResponse status) {
        this.status = status;
        return this;
    }


    public ListResponse parse(JSONObject json) throws JSONException {
        // "status" must be present as a string, or JSONException is thrown. When the status is not
        // OK, items stays an empty list rather than null.
        setStatus(new ApiResponse(json.getString("status")));
        if (status.isOk()) {
            // If any element fails to build an Alert, the exception escapes and the whole
            // ListResponse is discarded, including the items already added.
            for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                addItem(new Alert(json.getJSONArray("data").getJSONObject(i)));
            }

        }

        return this;
    }
    public List<Alert> getItems() {
        return items;
    }
}
