/*
 * Models an app's install or download status as one int. The low bits hold a state code, and the
 * bits in ALL_TYPE_MASK hold type flags: new install, upgrade, expansions download or recovery.
 * Setters rewrite one part and keep the other, and predicates mask the value before comparing. A
 * separate startup flag is recomputed on each state change and is part of equality.
 */
package com.android.launcher.download;

import java.util.Objects;

public class InstallState {
    /**
     * Only bit 31 is set, so masking off the type bits leaves it unchanged and isIllegalState can
     * compare getInstallState with it.
     */
    static final int STATE_ILLEGAL = Integer.MIN_VALUE;
    /**
     * -1 has every bit set, including all type bits, so installed is tested on the raw value and
     * each type predicate first excludes it; getInstallState on -1 would give 0xFFF03FFF, not -1.
     */
    static final int STATE_INSTALLED = -1;
    static final int STATE_DOWNLOADING = 0;
    static final int STATE_PENDING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_RECOVERING = 32;
    static final int STATE_INSTALLING = 4;
    static final int STATE_UPDATE = 8;
    static final int STATE_UPDATE_FAILED = 16;
    static final int STATE_RESERVED = 5;
    static final int STATE_RECOVER_WAITING = 64;
    static final int STATE_MERGE_PACKAGE = 100;//install merge package
    static final int STATE_INSTALL_FAILED = 200;
    static final int STATE_ARCHIVED = 128;
    /**
     * Type flags occupy bits 14 to 19 (0x4000 to 0x80000), above every state code listed here, so
     * a type and a state can be ORed into one value.
     */
    static final int TYPE_NEW_INSTALLING = 0x00004000;
    static final int TYPE_UPGRADING = 0x00008000;
    static final int TYPE_RECOVERING = 0x00040000;
    static final int TYPE_RECOVER_WAITING = 0x00080000;
    static final int TYPE_OPLUS_EXPANSIONS_UPGRADING = 0x00020000; // expansions data
    static final int TYPE_OPLUS_EXPANSIONS_NEW_INSTALLING = 0x00010000; // expansions data
    /**
     * Union of all six type bits; each of the three masks below pairs two of them.
     */
    private static final int ALL_TYPE_MASK = 0x000FC000;
    private static final int NEW_INSTALLING_OR_UPDATING_APP = 0x0000C000;
    private static final int NEW_INSTALLING_OR_UPDATING_EXPANSIONS = 0x00030000;
    private static final int RECOVERING_OR_WAITING = 0x000C0000;

    /**
     * Starts true; once cleared by setStartup it is set true again only by a state change made
     * while installed or illegal, or by setStartup.
     */
    private transient boolean mStartup = true;
    private int mState;

    /**
     * Compares the raw int, so a value carrying type bits (e.g. 0x8000, an upgrading download)
     * does not match; the instance method masks first.
     */
    public static boolean isDownloadingState(int value) {
        return value == STATE_DOWNLOADING;
    }

    public static boolean isPausedState(int value) {
        return value == STATE_PAUSED;
    }

    /**
     * Called before mState is overwritten, so the installed and illegal checks see the state being
     * left.
     */
    private boolean shouldResetStartup() {
        return mStartup || isInstalled() || isIllegalState();
    }

    public InstallState() {
        mState = STATE_INSTALLED;
    }

    public InstallState(int value) {
        mState = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InstallState that = (InstallState) o;
        // The startup flag takes part in equality, so two objects with the same value can be
        // unequal; hashCode uses the same two fields.
        return mState == that.mState && mStartup == that.mStartup;
    }

    public int getInstallState() {
        // Clears the type bits: 0x8002 (upgrading, paused) gives 2, STATE_PAUSED.
        return mState & (~ALL_TYPE_MASK);
    }

    public int getType() {
        if (isInstalled() || isIllegalState()) {
            // when installed or illegal, return type equals to STATE_INSTALLED
            return STATE_INSTALLED;
        }
        return mState & ALL_TYPE_MASK;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mState, mStartup);
    }

    public boolean isFromOplusAppStore() {
        return isInstallingOrUpgradingApp() || isOplusExpansionsType();
    }

    public boolean isIllegalState() {
        return getInstallState() == STATE_ILLEGAL;
    }

    public boolean isInstallFailedState() {
        return getInstallState() == STATE_INSTALL_FAILED;
    }

    public boolean isInstalled() {
        return mState == STATE_INSTALLED;
    }

    public boolean isInstallingOrUpgradingApp() {
        // true when either the new-installing or the upgrading type bit is set
        return !isInstalled() && (mState & NEW_INSTALLING_OR_UPDATING_APP) != 0;
    }

    public boolean isInstallingState() {
        return getInstallState() == STATE_INSTALLING;
    }

    public boolean isMergePackageState() {
        return getInstallState() == STATE_MERGE_PACKAGE;
    }

    public boolean isNewInstallingExpansionsType() {
        return !isInstalled() && (mState & TYPE_OPLUS_EXPANSIONS_NEW_INSTALLING) != 0;
    }

    public boolean isNewInstallingType() {
        return !isInstalled() && (mState & TYPE_NEW_INSTALLING) != 0;
    }

    public boolean isNonInstalled() {
        return mState != STATE_INSTALLED;
    }

    public boolean isOplusExpansionsType() {
        return !isInstalled() && (mState & (NEW_INSTALLING_OR_UPDATING_EXPANSIONS)) != 0;
    }

    public boolean isPendingState() {
        return getInstallState() == STATE_PENDING;
    }

    public boolean isRecoverWaitingState() {
        return getInstallState() == STATE_RECOVER_WAITING;
    }

    public boolean isRecoveringOrWaitingApp() {
        return !isInstalled() && (mState & RECOVERING_OR_WAITING) != 0;
    }

    public boolean isRecoveringState() {
        return getInstallState() == STATE_RECOVERING;
    }

    public boolean isReservedState() {
        return getInstallState() == STATE_RESERVED;
    }

    public boolean isStartup() {
        return mStartup;
    }

    /**
     * True for the codes before installation starts: pending, downloading, merge package, reserved
     * and paused.
     */
    public boolean isStillInDownloading() {
        return isPendingState() || isDownloadingState() || isMergePackageState()
                || isReservedState() || isPausedState();
    }

    public boolean isUpgradingExpansionsType() {
        return !isInstalled() && (mState & TYPE_OPLUS_EXPANSIONS_UPGRADING) != 0;
    }

    public boolean isUpgradingType() {
        return !isInstalled() && (mState & TYPE_UPGRADING) != 0;
    }

    public void markArchived() {
        reset(STATE_ARCHIVED);
    }

    public void markInstalled() {
        reset(STATE_INSTALLED);
    }

    public void markRecoverWaiting() {
        // When the state code is already recover-waiting nothing is written, so the existing type
        // bits and startup flag stay as they are.
        if (!isRecoverWaitingState()) {
            reset(TYPE_RECOVER_WAITING | STATE_RECOVER_WAITING);
        }
    }

    public void markRecovering() {
        if (!isRecoveringState()) {
            reset(TYPE_RECOVERING | STATE_RECOVERING);
        }
    }

    public void reset(int state) {
        // Startup is computed from the old state before mState is replaced; the new type bits come
        // only from the argument.
        mStartup = shouldResetStartup();
        mState = state;
    }

    public void setInstallState(int state) {

        if (state == STATE_INSTALLED) {
            markInstalled();
        } else {
            // Keeps the current type bits and replaces the state code: 0x8000 (upgrading,
            // downloading) with STATE_PAUSED becomes 0x8002. The argument is ORed in unmasked, so
            // any type bits it carries are added to the kept ones.
            int type = mState & ALL_TYPE_MASK;
            mStartup = shouldResetStartup();
            mState = type | state;
        }
    }

    public void setStartup(boolean startup) {
        mStartup = startup;
    }

    /**
     * @param type can not be STATE_INSTALLED
     */
    public void setType(int type) {
        // Rejects any value with bits outside the type mask, such as STATE_INSTALLED; 0 passes and
        // clears the type.
        if ((ALL_TYPE_MASK & type) != type) {
            return;
        }
        // Installed and illegal values are left alone; otherwise the state code is kept, e.g.
        // 0x8002 with 0x4000 becomes 0x4002.
        if (isNonInstalled() && !isIllegalState()) {
            mState = (mState & ~ALL_TYPE_MASK) | type;
        }
    }

    @Override
    public String toString() {
        return String.format("InstallState{value=%d,installState=%d,type=%d,startup=%s}",
                mState, getInstallState(), getType(), isStartup());
    }

    public int value() {
        return mState;
    }

    public boolean isDownloadingState() {
        return getInstallState() == STATE_DOWNLOADING;
    }

    public boolean isPausedState() {
        return getInstallState() == STATE_PAUSED;
    }
}
