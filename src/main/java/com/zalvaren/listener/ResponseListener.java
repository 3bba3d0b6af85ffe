package com.zalvaren.listener;

import com.zalvaren.utils.Const;

import org.json.JSONObject;

public interface ResponseListener {

    /**
     * Receives the parsed reply, the request tag, success or failure, and the status ("success",
     * else null).
     */
    void onResponse(JSONObject response, String Tag, Const.API_RESULT api_result, String status);
}
