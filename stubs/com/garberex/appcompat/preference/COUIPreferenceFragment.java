// Stand-in for the phone maker's UI widget library (not served): its preference screen
// fragment, here the androidx preference fragment.
package com.garberex.appcompat.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
}
