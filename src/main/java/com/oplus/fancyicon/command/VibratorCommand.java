/*
 * Vibrates the device with a two-step pattern built from the element's "spacetime" and "duration"
 * attributes, optionally repeating, when the keyguard vibration setting allows it. The constructor
 * fetches the system Vibrator and a settings helper. onRenderThreadStoped cancels any running
 * vibration and drops both objects, after which doPerform returns at once.
 */
package com.oplus.fancyicon.command;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.VibrateAndSoundUtil;

import org.w3c.dom.Element;

/**
 * A command to perform action on Vibrator.
 */
public class VibratorCommand extends ActionCommand {

    public static final String TAG_NAME = "VibratorCommand";
    private static final int DEFAULT_SPACE_TIME = 50;
    private static final int DEFALUT_VIBRATER_DURATION = 200;

    private Vibrator mVibrator;
    private boolean mLoop = false;
    /**
     * Stays 0 when the attribute is absent; the default of 50 applies only when a value fails to
     * parse, e.g. "abc".
     */
    private long mSpaceTime;
    /**
     * Same rule as mSpaceTime: an absent attribute gives 0 ms and an unparsable one gives 200 ms.
     */
    private long mDuration;
    private String TAG = "VibraterCommand";
    private VibrateAndSoundUtil mVibrateAndSoundUtil;

    public VibratorCommand(ScreenElementRoot root, Element elem) {
        super(root);
        if (mVibrator == null) {
            mVibrator = (Vibrator) root.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrateAndSoundUtil == null) {
            mVibrateAndSoundUtil = new VibrateAndSoundUtil(mRoot.getContext());
        }
        String spaceTime = elem.getAttribute("spacetime");
        if (!TextUtils.isEmpty(spaceTime)) {
            try {
                mSpaceTime = Long.parseLong(spaceTime);
            } catch (Exception e) {
                Log.e(TAG, "the expression 'spacetime' in xml is error,so we use default value!");
                mSpaceTime = DEFAULT_SPACE_TIME;
            }
        }

        String duration = elem.getAttribute("duration");
        if (!TextUtils.isEmpty(duration)) {
            try {
                mDuration = Long.parseLong(duration);
            } catch (Exception e) {
                Log.e(TAG, "the expression 'duration' in xml is error,so we use default value!");
                mDuration = DEFALUT_VIBRATER_DURATION;
            }
        }

        String loop = elem.getAttribute("loop");
        if (!TextUtils.isEmpty(loop)) {
            try {
                mLoop = Boolean.parseBoolean(loop);
            } catch (Exception e) {
                Log.e(TAG, "the expression 'duration' in xml is error,so we use default value!");
                mLoop = false;
            }
        }
    }

    @Override
    public void doPerform() {
        if (mVibrateAndSoundUtil == null) {
            return;
        }
        if (mVibrateAndSoundUtil.isKeyguardVibratingEnabled())
            vibrate(new long[] { mSpaceTime, mDuration }, mLoop);
    }

    @Override
    public void onRenderThreadStoped() {
        if (mVibrator != null) {
            // Cancelling first stops a looping vibration from running on after the reference is
            // dropped.
            mVibrator.cancel();
        }
        mVibrator = null;
        if (mVibrateAndSoundUtil != null) {
            mVibrateAndSoundUtil = null;
        }
        super.onRenderThreadStoped();
    }

    public void vibrate(long[] pattern, boolean loop) {
        if (mVibrator != null) {
            // check if vibrator is systematically disabled
            if (!mVibrator.hasVibrator()) {
                // return quietly if vibrator is disabled
                return;
            }
            if (pattern.length != 2) {
                // pattern has invalid format, can't do anything.
                return;
            }

            // A repeat index of 0 restarts the whole delay-plus-vibrate cycle until cancel is
            // called, as onRenderThreadStoped does.
            if (loop) {
                // Repeat from index 0 (loop)
                mVibrator.vibrate(pattern, 0);
            } else {
                // Repeat from index -1 (not repeat)
                mVibrator.vibrate(pattern, -1);
            }
        }
    }

}
