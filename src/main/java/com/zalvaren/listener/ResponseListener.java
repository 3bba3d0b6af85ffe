package com.zalvaren.listener;

import com.zalvaren.utils.Const;

import org.json.JSONObject;

public interface ResponseListener {

    /**
     * Receives the parsed reply, the request tag, and success or failure.
     */
    void onResponse(JSONObject response, String Tag, Const.API_RESULT success, String calss_name);
}
