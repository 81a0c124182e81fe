package com.game.sdk;

import android.text.TextUtils;

import com.game.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a payment request from the page's JSON order string on the UI thread. An empty string does
 * nothing.
 */
class AndroidToJs$3 implements Runnable {
    final AndroidToJs androidToJs;
    private String message;
	AndroidToJs$3(AndroidToJs androidToJs, String message){
		this.androidToJs=androidToJs;
		this.message=message;
	}
	@Override
	public void run() {
		Logger.msg(message);

		if(!TextUtils.isEmpty(message))
		{
			String amount = "";
			String serverInfo = "";
			String productName = "";
			String productDiscrible = "";
			String roleID = "";
			String attachString = "";

			// getString throws on a missing or null key. Fields read before it keep their values,
			// the rest stay "", and showPay still runs.
			try {

				JSONObject jsonObject = new JSONObject(message);
				amount = jsonObject.getString("amount");
				serverInfo = jsonObject.getString("serverInfo");
				productName = jsonObject.getString("productName");
				productDiscrible = jsonObject.getString("productDiscrible");
				roleID = jsonObject.getString("roleID");
				attachString = jsonObject.getString("attachString");

			} catch (JSONException e) {
				e.printStackTrace();
			}



			// Only a successful payment is passed back to the page.
			androidToJs.sdkManager.showPay(androidToJs.mActivity, roleID, amount, serverInfo, productName, productDiscrible, "", attachString, new OnPayResultListener() {
				@Override
				public void onPaySuccess(String orderId) {
					androidToJs.webView.loadUrl("javascript:paySuccess("+jsString(orderId)+")");
				}

				@Override
				public void onPayFail(String message) {
				}

				@Override
				public void onPayCancel() {
				}
			});

		}



	}

	/**
	 * Same escaping as AndroidToJs.jsString.
	 */
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
	}

}
