/*
 * Sends and receives SMS through one process-wide instance. Sending checks that the SIM is ready,
 * splits the text into parts and gives each part its own sent and delivery PendingIntent, each
 * backed by a one-shot receiver that reports to SmsCallback. Incoming messages reach the callback
 * through mSmsReceiver between registerSmsReceiver and unregisterSmsReceiver, optionally filtered
 * by sender prefix.
 */
package com.cyrolor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.List;

public class GlaSmsManager {
	
	private static final String SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	
	private static GlaSmsManager instance;
	
	private Context mContext = null;
	
	private IntentFilter mFilter = null;
	
	private boolean isRegisterRecv = false;
	
	private String[] mFilterPhoneNumber = null;
	
	private SmsCallback mSmsCallback = null;
	
	private TelephonyManager mTelephonyManager;
	
	private GlaSmsManager(Context context){
		mContext = context;
	}
	
	/**
	 * The Context from the first call is kept; later calls get the same instance, and their
	 * context is ignored until removeInstance clears it.
	 */
	public static GlaSmsManager getInstance(Context context){
		if (instance == null) {
            instance = new GlaSmsManager(context);
        }
        return instance;
	}
	
	/**
	 * The receiver is unregistered before the instance is dropped, so the next getInstance starts
	 * with no callback, filter or registration.
	 */
	public static void removeInstance(){
		if(instance != null){
			instance.unregisterSmsReceiver();
		}
		instance = null;
	}
	
	public void setSmsCallback(SmsCallback callback){
		mSmsCallback = callback;
	}
	
	/**
	 * 设置短信过滤号码，不设置会接收所有短信
	 */
	public void setSmsFilterNumber(String[] number){
		mFilterPhoneNumber = number;
	}
	
	public void unregisterSmsReceiver(){
		// The flag keeps a repeated call, or a call made before registering, from reaching
		// unregisterReceiver, which throws for a receiver that is not registered.
		if(isRegisterRecv){
			isRegisterRecv = false;
			mContext.unregisterReceiver(mSmsReceiver);
		}
	}
	
	public void registerSmsReceiver(){
		if(mFilter == null){
			mFilter = new IntentFilter();
			mFilter.addAction(SMS_RECEIVER);
		}
		mContext.registerReceiver(mSmsReceiver, mFilter);
		isRegisterRecv = true;
	}
	
	public void sendTextMessage(Context context,String destinationAddress, String text){
		if(isSimCanUse(context)){
			List<String> divideMessages = mSysManger.divideMessage(text);
			for (String msg : divideMessages) {	
				// Every part gets fresh sent and delivery intents, so a three-part text fires up
				// to three sent callbacks and three delivery callbacks.
				mSysManger.sendTextMessage(destinationAddress, null, msg, getSentIntent(context), getDeliveryIntent(context));
			}
		}
		else{
			if(mSmsCallback != null){
				mSmsCallback.onSmsFailure();
			}
		}
	}
	
	public void sendTextMessage(Context context,String[] destinationAddress, String text){
		if(isSimCanUse(context)){
			List<String> divideMessages = mSysManger.divideMessage(text);
			// A null or empty address array sends nothing and calls no callback, unlike the
			// SIM-not-ready path, which reports failure.
			if(destinationAddress != null && destinationAddress.length != 0){
				for (String add : destinationAddress) {
					for (String msg : divideMessages) {
						mSysManger.sendTextMessage(add, null, msg, getSentIntent(context), getDeliveryIntent(context));
					}
				}
			}
		}
		else{
			if(mSmsCallback != null){
				mSmsCallback.onSmsFailure();
			}
		}
	}
	
	
	private boolean isSimCanUse(Context context){
		boolean result = false;
		try {
			if(mTelephonyManager == null){
				mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if(TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState()){
				result = true;
			}else{
				result = false;
			}
		}catch(Exception e){
			result = false;
		}

		return result;
	}
	
	private SmsManager mSysManger =  SmsManager.getDefault();
	
	/**
	 * Shared counter for both request codes and the "id" extra; arguments are evaluated left to
	 * right, so the first part gets sent id 1 and delivery id 2.
	 */
	private int mIntentId = 0;
	
	//设置发送短信回调
	private PendingIntent getSentIntent(Context context){
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		final int id = ++mIntentId;
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		sentIntent.putExtra("id", id);
		// A distinct request code per id stops the system from merging the PendingIntents of
		// several parts, since extras alone do not make them differ.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, id,sentIntent, 0);
		context.registerReceiver(new BroadcastReceiver(){
            
            @Override
            public void onReceive(Context _context, Intent _intent) {    
                // Every pending sent receiver sees every SENT_SMS_ACTION broadcast; only the one
                // whose id matches handles it and unregisters, while the others keep waiting.
                if (_intent.getIntExtra("id", -1) != id) {
                    return;
                }
                context.unregisterReceiver(this);
                // Result codes other than the four listed give neither callback.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                    	if(mSmsCallback != null){
                    		mSmsCallback.onSmsSuccess();
                    	}
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    	if(mSmsCallback != null){
                    		mSmsCallback.onSmsFailure();
                    	}
                        break;

                }
            }
        }, new IntentFilter(SENT_SMS_ACTION));
		return sentPI;
	}
	
	 private PendingIntent getDeliveryIntent(Context context) {
		 	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		 	final int id = ++mIntentId;
		 	Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		 	deliverIntent.putExtra("id", id);
	        PendingIntent deliverPI = PendingIntent.getBroadcast(context, id, deliverIntent, 0);
	        context.registerReceiver(new BroadcastReceiver(){
	            
	            @Override
	            public void onReceive(Context _context, Intent _intent) {
	            	if (_intent.getIntExtra("id", -1) != id) {
	            		return;
	            	}
	            	// A delivery report counts as success without its status being read, so
	            	// onSmsSuccess can fire twice per part.
	            	if(mSmsCallback != null){
	            		mSmsCallback.onSmsSuccess();
	            	}
	                // The delivery receiver removes itself after the report for its own part.
	                context.unregisterReceiver(this);
	            }
	        }, new IntentFilter(DELIVERED_SMS_ACTION));
	        return deliverPI;
	    }
	
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
       
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(SMS_RECEIVER)) {
				SmsManager smsManager = SmsManager.getDefault();

				Bundle bundle = intent.getExtras();
				if(bundle != null){
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObj.length];
			      
					for(int i=0;i<messages.length;i++) {
						byte[] bytes = (byte[]) pdusObj[i];
						messages[i] = SmsMessage.createFromPdu(bytes);
					}
			      
					
					for (SmsMessage currentMessage : messages) {
						String strContent = "";
						boolean isGetData = false;
						String strIncomingNumber = currentMessage.getOriginatingAddress();
						if(mFilterPhoneNumber != null){
							for (String string : mFilterPhoneNumber) {
								// 只比较发送号码的前10位
								if(strIncomingNumber.length() >= 10 && strIncomingNumber.substring(0, 10).equals(string)){
									isGetData = true;
									
									strContent = currentMessage.getMessageBody();
									
									if(mSmsCallback != null){
										mSmsCallback.onSmsContent(strIncomingNumber, strContent);
									}
									
									break;
							    }
							}
						}
						else{
							strContent = currentMessage.getMessageBody();
							
							if(mSmsCallback != null){
								mSmsCallback.onSmsContent(strIncomingNumber, strContent);
							}
						}
						
						// With a filter set, the first matching message ends processing of this
						// broadcast and later messages in it go unreported; without a filter,
						// every message is reported.
						if(isGetData){
							break;
						}
					}
				}
			}
		}
    };
    
    /**
     * onSmsSuccess covers both sent and delivered reports; onSmsFailure covers a SIM that is not
     * ready or a listed send error.
     */
    public interface SmsCallback{
    	void onSmsSuccess(); 
    	void onSmsFailure();
    	void onSmsContent(String sender,String content);
    }

}
