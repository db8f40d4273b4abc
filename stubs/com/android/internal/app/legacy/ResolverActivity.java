// Stands in for the older framework's chooser base (its ResolverActivity, before TargetInfo): it
// lists the activities that handle an intent and hands a tapped row to onItemClick. Under its own
// package, as the sandbox loads android-all's later class of the framework's name first.
package com.android.internal.app.legacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ResolverActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<ResolveInfo> mList;

    protected void onCreate(Bundle savedInstanceState, Intent intent, CharSequence title) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        PackageManager pm = getPackageManager();
        mList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo info : mList) {
            labels.add(info.loadLabel(pm));
        }
        // Each row here shows only the activity's label in a plain text list, where the
        // framework's chooser also shows each app's icon.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** The activity of that row, or null when there is none. */
    protected ResolveInfo getInfo(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }
}
