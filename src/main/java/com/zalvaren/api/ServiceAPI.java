/*
 * Sends GET or POST requests through WebInterface and hands each outcome to a ResponseListener on
 * the UI thread. Non-empty bodies go through parselist, which reads a status and a message from
 * JSON. Empty bodies and failures go straight to doCallBack with the status "faile". caller must
 * be an Activity, because doCallBack casts it to one to reach the UI thread.
 */
package com.zalvaren.api;

import android.app.Activity;
import android.content.Context;

import com.zalvaren.backend.WebInterface;
import com.zalvaren.listener.DataResponseListener;
import com.zalvaren.listener.ResponseListener;
import com.zalvaren.utils.Const;
import com.zalvaren.utils.Utils;

import org.json.JSONObject;

public class ServiceAPI {

	private ResponseListener responseListener;
	private Context caller;

	
	public ServiceAPI(Context _caller, ResponseListener _responseListener) {
		this.caller = _caller;
		this.responseListener = _responseListener;
	}

	/**
	 * Returns null; the outcome reaches the caller only through responseListener.
	 */
	public Void getDATA(final String method){
		WebInterface.doGetRequest(method, caller, new DataResponseListener(){

			@Override
			public void onResponse(String result) {
				if (result != null && !result.equals(""))
					ServiceAPI.this.parselist(result,method);
				else
					ServiceAPI.this.doCallBack(method,"faile","", null);
			}

			@Override
			public void onFailure(String fail) {
				ServiceAPI.this.doCallBack(method,"faile","", null);

			}

			@Override
			public void onFailure( String request, Exception error) {
				// A failure that carries an exception shows Const.SERVER_NOT_RESPONDING, while a
				// plain failure passes an empty message.
				ServiceAPI.this.doCallBack(method,"faile", Const.SERVER_NOT_RESPONDING, null);

			}
		});
		return null;
	}

	public Void postData(final String method, JSONObject data){
		WebInterface.doPostRequest(method, data.toString(), caller, new DataResponseListener(){

			@Override
			public void onResponse(String result) {
				if (result != null && !result.equals(""))
					ServiceAPI.this.parselist(result,method);
				else
					ServiceAPI.this.doCallBack(method,"faile","", null);
			}

			@Override
			public void onFailure(String fail) {
				ServiceAPI.this.doCallBack(method,"faile","", null);

			}

			@Override
			public void onFailure( String request, Exception error) {
				if (request.equalsIgnoreCase("SocketTimeoutException")) {}
				ServiceAPI.this.doCallBack(method,"faile", Const.SERVER_NOT_RESPONDING, null);
			}
		});
		return null;
	}

	private void parselist(String s, String method)
	{
		String status = "";
		String mesg = "";
		JSONObject jsonDoc = null;
		try{
			jsonDoc = new JSONObject(s);
			// optString gives an empty status when the field is absent, but getString throws on a
			// missing message, so a body with a status and no message becomes "faile" with the
			// exception text.
			status = jsonDoc.optString(Const.STATUS);
			mesg = jsonDoc.getString(Const.MESSAGE);

		}catch (Exception e) {
			status = "faile";
			mesg ="Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
			Utils.print(getClass() + " ::parse:: Exception :: ", e);

		}
		doCallBack(method,status,mesg,jsonDoc);

	}

	private void doCallBack(final String method, final String code, final String mesg, final JSONObject jsonObject){
		((Activity)caller).runOnUiThread(new Runnable(){
			public void run()
			{
				try{
					// "success" and "failed" both report SUCCESS, the latter with a null code. An
					// empty status and "faile" show the message as a toast and report FAIL, and
					// any other status calls no listener.
					if (code.equals("success")) {
						responseListener.onResponse(jsonObject, method, Const.API_RESULT.SUCCESS, code);
					} else if (code.equals("failed")) {
						responseListener.onResponse(jsonObject, method, Const.API_RESULT.SUCCESS, null);
					} else if (code.isEmpty()) {
						Utils.tostMessage(caller, mesg,false);
						responseListener.onResponse(jsonObject, method, Const.API_RESULT.FAIL, null);
					} else if (code.equals("faile")) {
						Utils.tostMessage(caller, mesg,false);
						responseListener.onResponse(jsonObject, method, Const.API_RESULT.FAIL, null);
					}
				}
				catch(Exception e){
					// Exceptions thrown by the listener are logged here and not rethrown.
					Utils.print(getClass() + " ::doCallBack:: Exception :: ", e);
				}
			}
		});

	}


}
