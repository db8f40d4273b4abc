// Stand-in for the phone maker's framework class com.oplus.os.WaveformEffect: a haptic effect of the
// linear motor, chosen by effect type.
package com.oplus.os;

public class WaveformEffect {
    private final int mEffectType;
    private final boolean mAsynchronous;

    private WaveformEffect(int effectType, boolean asynchronous) {
        mEffectType = effectType;
        mAsynchronous = asynchronous;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public boolean getAsynchronous() {
        return mAsynchronous;
    }

    public static class Builder {
        private int mEffectType;
        private boolean mAsynchronous;

        public Builder setEffectType(int effectType) {
            mEffectType = effectType;
            return this;
        }

        public Builder setAsynchronous(boolean asynchronous) {
            mAsynchronous = asynchronous;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(mEffectType, mAsynchronous);
        }
    }
}
