/*
 * Callback for a string reply: one success method and two failure forms, one carrying the
 * exception.
 */
package com.zalvaren.listener;

public interface DataResponseListener {

    void onResponse(String resp);
    void onFailure(String resp);
    void onFailure(String resp, Exception e);
}
