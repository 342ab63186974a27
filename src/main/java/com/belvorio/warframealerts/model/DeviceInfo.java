/*
 * Carries device description fields (device, language, model, product, release, sdk level, version
 * and incremental version) to and from JSON. Every key is optional on input, and toJson writes
 * each field back under the same name it was read from.
 */
package com.belvorio.warframealerts.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private String device;
    private String language;
    private String model;
    private String product;
    private String release;
    private int sdk;
    private String version;
    private String versionIncremental;


    public DeviceInfo(){

    }

    /**
     * A missing key leaves its field at the default: null for the strings and 0 for sdk. A present
     * "sdk" must be an integer, or getInt throws JSONException.
     */
    public DeviceInfo(JSONObject json) throws JSONException {
        if(json.has("device")) {
            setDevice(json.getString("device"));
        }
        if(json.has("language")) {
            setLanguage(json.getString("language"));
        }
        if(json.has("model")) {
            setModel(json.getString("model"));
        }
        if(json.has("product")) {
            setProduct(json.getString("product"));
        }
        if(json.has("release")) {
            setRelease(json.getString("release"));
        }
        if(json.has("sdk")) {
            setSdk(json.getInt("sdk"));
        }
        if(json.has("version")) {
            setVersion(json.getString("version"));
        }
        // The JSON name uses an underscore while the field is camelCase. Both directions use
        // "version_incremental", so a round trip keeps the value.
        if(json.has("version_incremental")) {
            setVersionIncremental(json.getString("version_incremental"));
        }
    }

    /**
     * Setters return this for chaining, as in new DeviceInfo().setSdk(23).setModel(m).
     */
    public DeviceInfo setSdk(int sdk) {
        this.sdk = sdk;
        return this;
    }

    public DeviceInfo setDevice(String device) {
        this.device = device;
        return this;
    }

    /**
     * org.json's put removes a key whose value is null, so unset string fields are left out of the
     * output. sdk is always written, and is 0 if it was never set.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("device", getDevice());
        json.put("language", getLanguage());
        json.put("model", getModel());
        json.put("product", getProduct());
        json.put("release", getRelease());
        json.put("sdk", getSdk());
        json.put("version", getVersion());
        json.put("version_incremental", getVersionIncremental());
        return json;
    }

    public DeviceInfo setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getDevice() {
        return device;
    }

    public DeviceInfo setModel(String model) {
        this.model = model;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public DeviceInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getModel() {
        return model;
    }

    public DeviceInfo setRelease(String release) {
        this.release = release;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public DeviceInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getRelease() {
        return release;
    }

    public int getSdk() {
        return sdk;
    }

    public DeviceInfo setVersionIncremental(String versionIncremental) {
        this.versionIncremental = versionIncremental;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionIncremental() {
        return versionIncremental;
    }
}
