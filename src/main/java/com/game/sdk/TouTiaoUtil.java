/*
 * Wraps the TeaAgent analytics SDK. initTea configures it with app name, channel and aid and sets
 * the inited flag. Every other method forwards its event only once that flag is set, so events
 * sent before initTea are dropped.
 */
package com.game.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class TouTiaoUtil {

    public static boolean inited=false;

    public static void initTea(Context context, String appName, String channel, int aid){
        // The flag is set before TeaAgent.init runs, so it stays true even if init throws.
        inited=true;
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(appName)
                .setChannel(channel)
                .setAid(aid)
                .createTeaConfig());
    }
    public static void setUniqueId(String id){
        if (inited)TeaAgent.setUserUniqueID(id);
    }

    public static void setRegisterEvent(String registerType, boolean success){
        if (inited)EventUtils.setRegister(registerType,success);
    }
    public static void setLoginEvent(String loginType, boolean success){
        if (inited)EventUtils.setLogin(loginType,success);

    }
    public static void setUpdateLevel(int level){
        if (inited)EventUtils.setUpdateLevel(level);

    }
    /**
     * Reports a purchase only when the amount is above 1 after truncation to int. For example,
     * "1.99" becomes 1 and is skipped, while "2.5" becomes 2 and is sent as 2, with count 1 and
     * currency RMB. A null or empty amount counts as 0, and non-numeric text makes parseDouble
     * throw NumberFormatException.
     */
    public static void setPurchaseEvent(String category,String content,String payType,boolean success,String amount){
        if (inited)
        {
            int amou=0;
            if (!TextUtils.isEmpty(amount))
            {
                amou=(int)Double.parseDouble(amount);
            }

            if (amou>1)
            {
                EventUtils.setPurchase(category,content,null,1,payType,"RMB",success,amou);
            }
        }
    }
}
