/*
 * Sends one-way command broadcasts for other components to act on. Each method builds an Intent
 * with the SEND_MSG action, adds a "domain" extra and an "action" extra, adds any payload extras,
 * and sends it with context.sendBroadcast. No result comes back, and the only state the methods
 * share is the action string.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.content.Intent;

public class ItsBroadcastApi {
	
	public static void makeBlueToothCall (Context context, final String number){
		Intent intent = new Intent(SEND_MSG);
		intent.putExtra("domain","phone");
		intent.putExtra("action", "call");
		// The caller's number passes through UtilityApi.getFilterNumericString, and only that
		// result is attached as the "number" extra.
		intent.putExtra("number",UtilityApi.getFilterNumericString(number));
		context.sendBroadcast(intent);
	}
	
	/**
	 * true sends "homekey_enable" and false sends "homekey_disable". Both go under the "velvera"
	 * domain.
	 */
	public static void setHomeKeyEnabled (Context context, final boolean enabled){
		Intent intent = new Intent(SEND_MSG);
		intent.putExtra("domain","velvera");
		if (enabled){
			intent.putExtra("action", "homekey_enable");
		}
		else{
			intent.putExtra("action", "homekey_disable");
		}
		context.sendBroadcast(intent);
	}
	
	public static void readyForAccOff (Context context){
		Intent intent = new Intent(SEND_MSG);
		intent.putExtra("domain","velvera");
		intent.putExtra("action", "ready_for_acc_off");
		context.sendBroadcast(intent);
	}
	
	public static void factoryReset (Context context){
		Intent intent = new Intent(SEND_MSG);
		intent.putExtra("domain","velvera");
		intent.putExtra("action", "factory_reset");
		context.sendBroadcast(intent);
	}

    public static void sendRadioSelectChannelBand(Context context, final String channelBand, final String channelValue) {
        Intent intent = new Intent(SEND_MSG);
        intent.putExtra("domain", "radio");
        intent.putExtra("action", "radio");
        // The band is sent under the key "channelStyle", not "channelBand", so receivers must read
        // that key.
        intent.putExtra("channelStyle", channelBand);
        intent.putExtra("channelValue", channelValue);
        context.sendBroadcast(intent);
    }
	
	private static final String SEND_MSG = "com.globalconstant.BROADCAST_SEND_CMD";
	/**
	 * This is a public copy of the same action string as SEND_MSG, so outside code can match the
	 * action of these broadcasts.
	 */
	public static final String ITS_ACTION_NAME = "com.globalconstant.BROADCAST_SEND_CMD";
	
}
