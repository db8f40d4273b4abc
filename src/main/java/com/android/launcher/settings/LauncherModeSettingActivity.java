/*
 * Hosts LauncherModelFragment and ties a SimpleModeSettingsPresenter to the activity's create and
 * destroy steps.
 */
package com.android.launcher.settings;

import android.os.Bundle;

import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher3.R;

public class LauncherModeSettingActivity extends OplusBaseAppCompatActivity {

    private SimpleModeSettingsPresenter mPresenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preference);
        // Adds the fragment only on a fresh start; on recreation the fragment manager restores it.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LauncherModelFragment())
                    .commit();
        }
        mPresenter = new SimpleModeSettingsPresenter(this);
        mPresenter.onCreate();
        // The back animation is on unless the intent carries from set to true. A missing extra
        // counts as false.
        enableRootViewBackAnim(!getIntent().getBooleanExtra("from", false));
        LauncherSettingsUtils.initNavigationBar(this, getWindow());
        LauncherSettingsUtils.initToolbarWindow(this, false, true);
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the use_lottie_cache extra from the launch intent on stop, so later reads of
        // getIntent no longer see it.
        getIntent().removeExtra("use_lottie_cache");
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before super.onDestroy.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
