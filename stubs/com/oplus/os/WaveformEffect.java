// Stand-in for the phone maker's framework class com.oplus.os.WaveformEffect: a haptic effect of the
// linear motor, chosen by effect type.
package com.oplus.os;

public class WaveformEffect {
    private final int mEffectType;
    private final boolean mAsynchronous;
    private int mUsageHint;
    private boolean mStrengthSettingEnabled;

    private WaveformEffect(int effectType, boolean asynchronous) {
        mEffectType = effectType;
        mAsynchronous = asynchronous;
    }

    /** The usage the effect is played for (as the vibration attributes' usage). */
    public int getUsageHint() {
        return mUsageHint;
    }

    /** Whether the user's vibration strength setting scales the effect. */
    public boolean getStrengthSettingEnabled() {
        return mStrengthSettingEnabled;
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
        private int mUsageHint;
        private boolean mStrengthSettingEnabled;

        public Builder setUsageHint(int usageHint) {
            mUsageHint = usageHint;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            mStrengthSettingEnabled = enabled;
            return this;
        }

        public Builder setEffectType(int effectType) {
            mEffectType = effectType;
            return this;
        }

        public Builder setAsynchronous(boolean asynchronous) {
            mAsynchronous = asynchronous;
            return this;
        }

        public WaveformEffect build() {
            WaveformEffect effect = new WaveformEffect(mEffectType, mAsynchronous);
            effect.mUsageHint = mUsageHint;
            effect.mStrengthSettingEnabled = mStrengthSettingEnabled;
            return effect;
        }
    }
}
