/*
 * Holds a server reply's status, code, message and adv strings, each read from JSON only when
 * present and otherwise null.
 */
package com.belvorio.warframealerts.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private String status;
    private String code;
    private String message;
    private String adv;
    public ApiResponse(){

    }

    public ApiResponse(String status){
        this.status = status;
    }

    /**
     * Missing keys are skipped rather than throwing, so success is decided afterwards through
     * isOk.
     */
    public ApiResponse(JSONObject json) throws JSONException {
        if(json.has("status")) {
            setStatus(json.getString("status"));
        }
        if(json.has("code")) {
            setCode(json.getString("code"));
        }
        if(json.has("message")){
            setMessage(json.getString("message"));
        }
        if(json.has("adv")){
            setAdv(json.getString("adv"));
        }
    }

    public ApiResponse setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * The comparison ignores case, so "ok" and "OK" both pass. A null status, as after the
     * no-argument constructor or a reply without "status", gives false.
     */
    public boolean isOk(){
        return "OK".equalsIgnoreCase(this.status);
    }

    public ApiResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getCode() {
        return code;
    }

    public ApiResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getAdv() {
        return adv;
    }

    public ApiResponse setAdv(String adv) {
        this.adv = adv;
        return this;
    }
}
