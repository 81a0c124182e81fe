/*
 * Filled once by YTSDKManager.getInstance and stored in YTAppService.deviceMsg.
 */
package com.game.sdk.domain;

/**
 * Device info sent with each heartbeat.
 */
public class DeviceMsg {
    public String imeil;// Android id
    public String deviceinfo;// 设备型号
    public String userua;// useragent
}
