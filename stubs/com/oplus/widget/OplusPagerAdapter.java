// Stand-in for the phone maker's framework pager adapter (com.oplus.widget.OplusPagerAdapter),
// the adapter of OplusViewPager: the plain androidx one.
package com.oplus.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class OplusPagerAdapter extends PagerAdapter {
}
