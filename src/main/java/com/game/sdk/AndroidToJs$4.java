package com.game.sdk;

import android.text.TextUtils;

import com.game.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers role info from the page's JSON string with the SDK manager. An empty string does
 * nothing.
 */
class AndroidToJs$4 implements Runnable {
    final AndroidToJs androidToJs;
    private String message;
	AndroidToJs$4(AndroidToJs androidToJs, String message){
		this.androidToJs=androidToJs;
		this.message=message;
	}
	@Override
	public void run() {
		Logger.msg(message);

		if(!TextUtils.isEmpty(message))
		{
			String roleZoneName = "";
			String roleZone = "";
			String roleName = "";
			String roleID = "";
			String roleLevel = "";

			// A missing key stops parsing there. The remaining fields stay "" and addUserRole
			// still runs.
			try {
				JSONObject jsonObject = new JSONObject(message);
				// Page keys differ from SDK names: areaName, areaID and roleRank feed
				// roleZoneName, roleZone and roleLevel.
				roleZoneName = jsonObject.getString("areaName");
				roleZone = jsonObject.getString("areaID");
				roleName = jsonObject.getString("roleName");
				roleID = jsonObject.getString("roleID");
				roleLevel = jsonObject.getString("roleRank");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Results are ignored.
			androidToJs.sdkManager.addUserRole(androidToJs.mActivity, roleZoneName, roleZone, roleName, roleID, roleLevel, new OnRoleResultListener() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onFail() {

				}
			});
		}
	}

}
