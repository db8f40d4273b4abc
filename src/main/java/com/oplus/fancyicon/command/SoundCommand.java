/*
 * Plays the sound named by the element's "sound" attribute. On each perform it builds playback
 * options from the flag attributes and from volume and stop expressions evaluated against the
 * root's variables. One SoundManager is shared by all instances through a static field: the first
 * constructor creates it and a render-thread stop releases it. Playback also needs the
 * per-instance helper and the keyguard sound setting to be on.
 */
package com.oplus.fancyicon.command;

import android.util.Log;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.SoundManager;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.data.expression.Expression;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.VibrateAndSoundUtil;

import org.w3c.dom.Element;

public class SoundCommand extends ActionCommand {
    private static final String LOG_TAG = "log_SoundCommand";

    public static final String TAG_NAME = "SoundCommand";

    /**
     * Static, so releasing it from one instance's onRenderThreadStoped clears it for every
     * instance until another SoundCommand is constructed.
     */
    private static SoundManager sSoundManager;
    private Expression mVolumeExp;
    private Expression mStopExp;
    private VibrateAndSoundUtil mVibrateAndSoundUtil;

    private String mSound;
    private boolean mKeepCur;
    private boolean mLoop;

    public SoundCommand(ScreenElementRoot root, Element elem) {
        super(root);
        if (sSoundManager == null) {
            sSoundManager = new SoundManager(mRoot.getContext(), mRoot.getResourceManager());
        }
        if (mVibrateAndSoundUtil == null) {
            mVibrateAndSoundUtil = new VibrateAndSoundUtil(mRoot.getContext());
        }
        mSound = elem.getAttribute("sound");
        mKeepCur = Boolean.parseBoolean(elem.getAttribute("keepCur"));
        mLoop = Boolean.parseBoolean(elem.getAttribute("loop"));

        mVolumeExp = Expression.build(elem.getAttribute("volume"), mRoot);
        mStopExp = Expression.build(elem.getAttribute("stop"), mRoot);

        if (mVolumeExp == null) {
            Log.e("log_SoundCommand", "invalid expression in SoundCommand");
        }
    }

    @Override
    public void doPerform() {
        LogUtil.d(LOG_TAG, "do perform()");
        final Variables var = mRoot.getVariables();

        String soundName = mSound;

        // A missing volume expression gives volume 0. Stop is true only when the stop expression
        // evaluates to exactly 1.0, so values such as 0.5 or 2 mean keep playing.
        final SoundManager.SoundOptions options = new SoundManager.SoundOptions(soundName, mKeepCur, mLoop,
                (mVolumeExp == null ? 0.0f : (float) mVolumeExp.evaluate(var)),
                (mStopExp != null && mStopExp.evaluate(var) == 1.0));

        playSound(soundName, options);
    }

    @Override
    public void onRenderThreadStoped() {
        super.onRenderThreadStoped();
        if (sSoundManager != null) {
            sSoundManager.release();
            sSoundManager = null;
        }
        if (mVibrateAndSoundUtil != null) {
            mVibrateAndSoundUtil = null;
        }
    }

    public void playSound(String name, SoundManager.SoundOptions options) {
        LogUtil.d(LOG_TAG, "playSound()---sSoundManager=" + sSoundManager);
        // This is null after onRenderThreadStoped, so any later play returns here without sound.
        if (mVibrateAndSoundUtil == null) {
            return;
        }
        if (mVibrateAndSoundUtil.isKeyguardPlayingSoundsEnabled() && mRoot != null
                && sSoundManager != null) {
            sSoundManager.playSound(name, options);
        }
    }
}
