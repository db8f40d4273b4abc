/*
 * Shown for a suspended account: it disables the home key on creation and shows the device IMSI on
 * screen. It sets no listeners, so its own code offers no action to leave it. The launch intent
 * carries NEW_TASK so non-activity contexts can start it.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;

public class SuspendedErrorActivity extends BaseActivity {

    public static Intent getIntent(Context context) {

        Intent intent = new Intent(context, SuspendedErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItsBroadcastApi.setHomeKeyEnabled(this, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_suspended;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void setupViews() {

        TextView tvImsi = (TextView) findViewById(R.id.textView_imsi);
        // The IMSI is passed as the format argument of the register_imsi string.
        tvImsi.setText(getString(R.string.register_imsi, UtilityApi.getIMSI(this)));
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void getBundle() {
    }
}
