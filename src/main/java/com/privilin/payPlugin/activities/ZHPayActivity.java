/*
 * Hosts the payment screen. onCreate builds a PayPresenter, gives it a landscape or portrait view
 * chosen from ZHLoginSDK.orientation, and shows the presenter's contentView. Back presses,
 * activity results, resume and destroy are then passed on to that presenter.
 */
package com.privilin.payPlugin.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.activities.BaseActivity;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.view.BasePayView;
import com.privilin.payPlugin.view.ZHPayLandView;
import com.privilin.payPlugin.view.ZHPayOrientView;

public class ZHPayActivity extends BaseActivity {
	
	/**
	 * Assigned in onCreate; every other callback here dereferences it, so they rely on onCreate
	 * having run first.
	 */
	private ViewHost presenter;

	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
		// Set to true on every resume, after the presenter's own onResume.
		BasePayView.canStartActivity = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ZHLoginSDK.orientation);
		presenter = new PayPresenter(this, this);
		if (ZHLoginSDK.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			ZHPayLandView landView = new ZHPayLandView(presenter, this);
			presenter.setView(landView);
			setContentView(presenter.contentView);
		} else {
			ZHPayOrientView orientView = new ZHPayOrientView(presenter, this);
			presenter.setView(orientView);
			setContentView(presenter.contentView);
		}
	}

	@Override
	public void onBackPressed() {
		presenter.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}
}
