/*
 * Builds the older about screen: it inflates the layout and fills in the version from the app's
 * string resources. Each time the fragment is shown again, it asks the hosting activity to load an
 * ad.
 */
package com.evlemex.parades;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The older about screen: the version and the station's address.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_frag, container, false);
		TextView version = (TextView)view.findViewById(R.id.about_version);
		version.setText("Version " + getResources().getString(R.string.appVersionNumber));
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only a reveal loads an ad. The host must be a MainActivity, or the cast throws
		// ClassCastException.
		if (!hidden) {
			((MainActivity)getActivity()).loadAd();
		}
	}
}
