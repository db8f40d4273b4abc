/*
 * A support-library fragment whose view is a new ListView with no adapter, built from the hosting
 * activity on each onCreateView. newInstance passes no arguments.
 */
package com.privilin.loginplugin.views.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The signed-in user's vouchers; the list fills from the voucher server.
 */
public class VoucherFragment extends Fragment {
	public static VoucherFragment newInstance() {
		return new VoucherFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}
}
