/*
 * Shows an About screen: the app version from resources, the about text and contact email saved in
 * the app preferences, and a banner ad loaded with the ad unit stored in those preferences. The ad
 * view is created once along with the layout. It is then paused, resumed and destroyed in step
 * with the fragment, and a toast warns when there is no network connection.
 */
package com.evlemex.parades.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evlemex.parades.R;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.UIUtils;
import com.evlemex.parades.utils.Utils;

public class AboutFragment extends Fragment {
	/**
	 * The view tree is built once and kept in this field, so later onCreateView calls return it
	 * unchanged.
	 */
	View root_view = null;
	PublisherAdView adView;

	public AboutFragment() {
		this.root_view = null;
		this.adView = null;
	}

	public static String TAG = "AboutFragment";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Returning the kept view skips all the setup below, so the texts and the ad are
			// filled in only on the first call.
			if (root_view != null)
				return root_view;
			root_view = inflater.inflate(R.layout.fragment_about, container, false);
			TextView versionView = (TextView) root_view.findViewById(R.id.version);
			versionView.setText("Version " + getActivity().getResources().getString(R.string.appVersionNumber));
			SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(getActivity());
			TextView aboutUrl = (TextView) root_view.findViewById(R.id.url);
			aboutUrl.setText(appPrefs.getAboutText());
			TextView aboutEmail = (TextView) root_view.findViewById(R.id.email);
			aboutEmail.setText(appPrefs.getContactEmail());
			
			// adView stays null if anything before this line throws, which is why each lifecycle
			// method checks it before use.
			adView = Utils.getDFPBannerAd(getActivity(),appPrefs.getBannerAd(),AdSize.BANNER);
			FrameLayout adContainer = (FrameLayout) root_view.findViewById(R.id.ad_container);
			adContainer.addView(adView);
			// The toast is only a warning: the texts above come from resources and saved
			// preferences and are shown either way.
			if(!Network.getInstance(getActivity()).isNetworkConnected(getActivity()))
				UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root_view;
	}

	public void onResume() {
		try {
			super.onResume();
			GAnalytics.getInstance(getActivity()).sendScreenLog(getActivity(), "About");
			if(adView!=null)
				adView.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	  @Override
      public void onPause() {
		  try {
			  super.onPause();
			  if(adView!=null)
				  adView.pause();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
      }

      /** Called before the fragment is destroyed */
      @Override
      public void onDestroy() {
    	  try {
    		  super.onDestroy();
    		  if(adView!=null)
    			  adView.destroy();
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }
      }
}
