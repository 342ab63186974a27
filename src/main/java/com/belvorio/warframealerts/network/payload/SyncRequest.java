/*
 * Carries the state sent to the filters endpoint. toJson writes it as "_rev", "os", "app" and
 * "filters", each section using its own toJson. os, app and filters must be non-null. A null rev
 * leaves "_rev" out, because org.json's put removes a key given null.
 */
package com.belvorio.warframealerts.network.payload;

import com.belvorio.warframealerts.model.AlertFilters;
import com.belvorio.warframealerts.model.AppConfig;
import com.belvorio.warframealerts.model.DeviceInfo;
import com.belvorio.warframealerts.model.lists.IntValue;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest {
    private String rev;
    private DeviceInfo os;
    private AppConfig app;
    private AlertFilters filters;

    public SyncRequest(String rev, DeviceInfo os, AppConfig app, AlertFilters filters) {
        this.rev = rev;
        this.os = os;
        this.app = app;
        this.filters = filters;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_rev", rev);
        json.put("os", os.toJson());
        json.put("app", app.toJson());
        // setVersion is called on the filters object the caller passed in, every time toJson runs,
        // before that object is serialized.
        filters.setVersion(new IntValue(8));
        json.put("filters", filters.toJson());
        return json;
    }

}
