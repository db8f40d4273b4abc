/*
 * Turns MediaPlayer error callback codes into readable text for logs and reports, and decides
 * which errors callers may ignore. getMediaErrorMsg builds the text: getMediaError logs it through
 * AdDebugHelper, and getMediaErrorStr prefixes it with the device model and Android release.
 * byPassErrorList only compares the codes and shares no state with the rest.
 */
package com.tortafen.ads.manager;

import android.media.MediaPlayer;
import android.os.Build;

import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

public class MediaManager {

	private static final String TAG = "MediaManager";
	/**
	 * Not changed in this class; passed to AdDebugHelper.debugLog as its debug flag.
	 */
	private static boolean bDeBug = true;
	
	public static String getMediaErrorMsg(int what, int extra) {
		String what_msg = "";
		String extra_msg = "";
		// A code that matches no case leaves what_msg empty, and the check below replaces it with
		// the number, e.g. what 999 gives "999".
		switch(what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			what_msg = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			what_msg = "MEDIA_ERROR_SERVER_DIED";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			what_msg = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			what_msg = "MEDIA_ERROR_TIMED_OUT";
			break;		
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			what_msg = "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			what_msg = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			what_msg = "MEDIA_ERROR_UNSUPPORTED";
			break;
		}
		if (!UtilityApi.checkStringNotEmpty(what_msg)) {
			what_msg =  String.valueOf(what);
		}
		
		// The extra value is matched against MEDIA_INFO constants, so a value none of them covers,
		// such as -1004, is printed as "-1004".
		switch(extra) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			extra_msg = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			extra_msg = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			extra_msg = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			extra_msg = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			extra_msg = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			extra_msg = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			extra_msg = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			extra_msg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
	    	extra_msg = "MEDIA_INFO_VIDEO_RENDERING_START";
	    	break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	    	extra_msg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
	    	break;
		}
		if (!UtilityApi.checkStringNotEmpty(extra_msg)) {
			extra_msg =  String.valueOf(extra);
		}
		
		// e.g. what MEDIA_ERROR_SERVER_DIED with extra 0 gives
		// "(what:MEDIA_ERROR_SERVER_DIED,extra:0)".
		String ret = "(what:" + what_msg + ",extra:" + extra_msg + ")";
		
		return ret;
	}
	
	public static void getMediaError(int what, int extra) {
		AdDebugHelper.debugLog(bDeBug, TAG, getMediaErrorMsg(what, extra));
	}
	
	public static String getMediaErrorStr(int what, int extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("Device Model: " + Build.MODEL);
		sb.append(",");
		sb.append("Android Version: " + Build.VERSION.RELEASE);
		sb.append(",");
		sb.append("MediaErrorMsg: " + getMediaErrorMsg(what, extra));
		return sb.toString();
	}
	
	/**
	 * True for server-died, unknown and IO errors whatever the extra is, and for the pair what 261
	 * with extra -1003. Every other pair gives false, e.g. (261, 0).
	 */
	public static boolean byPassErrorList(int what, int extra) {
		boolean byPass = false;
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			byPass = true;
		}
		else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			byPass = true;
		}
		else if (what == MediaPlayer.MEDIA_ERROR_IO) {
			byPass = true;
		}
		else if (   (what == 261) 
				 && (extra == -1003)
				 ) {
			byPass = true;
		}
		
		return byPass;
	}
	
}
