/*
 * Listener for the lock setting model's fetch: when the locked and unlocked app lists arrive, it
 * passes both unchanged, together with the held presenter, to the presenter's static dispatch
 * method.
 */
package com.android.launcher3;

import com.oplus.quickstep.locksetting.contract.LockSettingModel;
import com.oplus.quickstep.locksetting.contract.LockSettingPresenter;

import java.util.ArrayList;

/** Hands the app lists fetched by the lock setting model to its presenter. */
public class SmartApiReleaseCallback implements LockSettingModel.OnFetchDataResultListener {

    private final LockSettingPresenter mPresenter;

    public SmartApiReleaseCallback(LockSettingPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onFetchDataResult(ArrayList lockedApps, ArrayList unlockedApps) {
        LockSettingPresenter.dispatchInterestedApps(mPresenter, lockedApps, unlockedApps);
    }
}
