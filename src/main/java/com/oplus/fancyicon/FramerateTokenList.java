/*
 * Each part of an icon takes a token from createToken and reports its rate through
 * updateFramerate. Every update rescans all tokens under the list's lock to find the highest rate.
 * That value is stored as mMaxFramerate. The listener hears about it only when the value differs
 * from the previous one. Tokens are never removed, so a part stops counting only by setting its
 * rate to 0.
 */
package com.oplus.fancyicon;

import java.util.ArrayList;

/**
 * The frame rates asked for by the parts of a fancy icon; the highest one drives the renderer,
 * and a listener hears when it changes.
 */
public class FramerateTokenList {
    private final ArrayList<FramerateToken> mTokens = new ArrayList<>();
    private FramerateChangeListener mListener;
    /**
     * This value is recomputed on every token update, and it is 0 until some token reports a rate.
     */
    private float mMaxFramerate;

    public interface FramerateChangeListener {
        void onFrameRateChanged(float oldValue, float newValue);
    }

    public class FramerateToken {
        public final String mName;
        /**
         * A new token starts at 0, so creating one never changes the max until it reports a rate.
         */
        private float mFramerate;

        FramerateToken(String name) {
            mName = name;
        }

        public float getFramerate() {
            return mFramerate;
        }

        public void updateFramerate(float framerate) {
            mFramerate = framerate;
            // The update is written before the rescan, so the rescan already sees this token's new
            // rate.
            onChange();
        }
    }

    public FramerateToken createToken(String name) {
        FramerateToken token = new FramerateToken(name);
        synchronized (mTokens) {
            mTokens.add(token);
        }
        return token;
    }

    public float getMaxFramerate() {
        return mMaxFramerate;
    }

    public void setFramerateChangeListener(FramerateChangeListener listener) {
        mListener = listener;
    }

    private void onChange() {
        // Because the scan starts at 0, negative rates never win. With tokens at 30 and 60 the max
        // is 60. If the 60 drops to 0, the max becomes 30 and the listener gets (60, 30).
        float max = 0.0f;
        synchronized (mTokens) {
            for (FramerateToken token : mTokens) {
                max = Math.max(max, token.mFramerate);
            }
        }
        float old = mMaxFramerate;
        mMaxFramerate = max;
        // An update that leaves the max unchanged, such as 30 falling to 20 while another token
        // holds 60, sends no notification.
        if (old != max && mListener != null) {
            mListener.onFrameRateChanged(old, max);
        }
    }
}
