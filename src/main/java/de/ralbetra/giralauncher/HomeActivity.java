package de.ralbetra.giralauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.android.launcher.R;

public class HomeActivity extends Activity {

	public Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
	}
	
	
	/**
	 * Click handler bound from the layout, so it must stay public with a single View parameter.
	 */
	public void showHomeserverApp(View v) {
		Intent intent = getActivity("de.ralbetra.homeserver.android");
		
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// activity, so the tap is silently ignored.
		if (intent != null) {
			startActivity(intent);
		}
		
	}
	
	public void showSettings(View v) {	
		// Throws ActivityNotFoundException if no activity handles the settings action.
		startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
	}
	
	/**
	 * Return the launch intent for the given package name.
	 * 
	 * @param pkgName The package name of the app to launch
	 * @return The launch intent, or null if the package has none or is not installed
	 */
	
	public Intent getActivity(String pkgName) {
	    PackageManager manager = getPackageManager();
	    return manager.getLaunchIntentForPackage(pkgName);
	}

}
