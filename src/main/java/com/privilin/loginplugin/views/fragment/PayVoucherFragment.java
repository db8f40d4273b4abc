/*
 * A support-library fragment whose view is a new, empty ListView with no adapter, made from the
 * hosting activity every time onCreateView runs. newInstance sets no arguments.
 */
package com.privilin.loginplugin.views.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The vouchers usable for the payment under way; the list fills from the voucher server.
 */
public class PayVoucherFragment extends Fragment {
	public static PayVoucherFragment newInstance() {
		return new PayVoucherFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}
}
