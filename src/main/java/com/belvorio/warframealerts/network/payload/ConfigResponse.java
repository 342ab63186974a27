/*
 * Holds a parsed configuration reply. The constructor keeps the raw JSON and runs parse. parse
 * reads the status first and fills the revision and the app, os and filters sections only when the
 * status is OK and a "data" key exists. Otherwise those fields stay null and only getStatus
 * carries the outcome.
 */
package com.belvorio.warframealerts.network.payload;

import com.belvorio.warframealerts.model.AlertFilters;
import com.belvorio.warframealerts.model.ApiResponse;
import com.belvorio.warframealerts.model.AppConfig;
import com.belvorio.warframealerts.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse {
    private String rev;
    private DeviceInfo os;
    private AppConfig app;
    private AlertFilters filters;
    private ApiResponse status;
    private JSONObject json;

    public ConfigResponse(JSONObject json) throws JSONException {
        this.json = json;
        parse(this.json);
    }

    public ConfigResponse setApp(AppConfig app) {
        this.app = app;
        return this;
    }

    public ConfigResponse setFilters(AlertFilters filters) {
        this.filters = filters;
        return this;
    }

    public ConfigResponse setOs(DeviceInfo os) {
        this.os = os;
        return this;
    }

    public ConfigResponse setRev(String rev) {
        this.rev = rev;
        return this;
    }

    /**
     * Parses the received json response.
     */
    public ConfigResponse parse(JSONObject json) throws JSONException {
        // Unlike ListResponse, the whole reply object is passed to ApiResponse here, not just the
        // status string.
        status = new ApiResponse(json);
        if(status.isOk() && json.has("data")) {

            JSONObject data = json.getJSONObject("data");
            // "_rev" is required. If it is missing, the JSONException escapes parse and the
            // constructor, and no ConfigResponse is created.
            setRev(data.getString("_rev"));
            // Each section falls back to its empty default object when it is missing, is not an
            // object or fails in its own constructor. One bad section never stops the others from
            // being read.
            try {
                setApp(new AppConfig(data.getJSONObject("app")));
            }catch (JSONException e) {
                setApp(new AppConfig());
            }
            try{
                setOs(new DeviceInfo(data.getJSONObject("os")));
            }  catch (JSONException e){
                setOs(new DeviceInfo());
            }
            try{
                setFilters(new AlertFilters(data.getJSONObject("filters")));
            } catch (JSONException e) {
                setFilters(new AlertFilters());
            }






        }

        return this;
    }


    public ApiResponse getStatus() {
        return status;
    }


}
