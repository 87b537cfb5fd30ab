/*
 * Hosts the News page's four tabs (headlines, photo slideshows, videos and traffic), each a
 * fragment declared in its layout, and switches among them from four buttons. A click records a
 * page view, refreshes or loads that tab's content, then shows it while hiding the other three.
 * MainActivity calls reset when it opens News, which returns to headlines. Becoming visible again
 * asks the activity for a fresh ad.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class NewsFragment extends Fragment implements View.OnClickListener {

	public static final int FRAGMENT_HEADLINES = 0;
	public static final int FRAGMENT_SLIDESHOW_LIST = 1;
	public static final int FRAGMENT_VIDEOS = 2;
	public static final int FRAGMENT_TRAFFIC = 3;

	private MainActivity activity;
	
	/**
	 * Indexed by the FRAGMENT_ constants above; all four must be found in onCreateView, as
	 * showFragment touches every slot.
	 */
	private Fragment[] fragments = new Fragment[4];
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_frag, container, false);

		// The children come from the layout. This support library adds a layout's fragments to the
		// activity's fragment manager, so they are found there, once the view has been inflated.
		fragments[FRAGMENT_HEADLINES] = getFragmentManager().findFragmentById(R.id.news_list_fragment);
		fragments[FRAGMENT_VIDEOS] = getFragmentManager().findFragmentById(R.id.news_videos_fragment);
		fragments[FRAGMENT_SLIDESHOW_LIST] = getFragmentManager().findFragmentById(R.id.news_slideshow_list_fragment);
		fragments[FRAGMENT_TRAFFIC] = getFragmentManager().findFragmentById(R.id.news_traffic_fragment);

		view.findViewById(R.id.news_headlines_button).setOnClickListener(this);
		view.findViewById(R.id.news_photos_button).setOnClickListener(this);
		view.findViewById(R.id.news_traffic_button).setOnClickListener(this);
		view.findViewById(R.id.news_videos_button).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			((MainActivity)getActivity()).loadAd();
		}
	}
	
	/**
	 * Needs the view to exist, so it must run after onCreateView; it checks the headlines button
	 * so the radio group matches, then reloads and shows headlines.
	 */
	public void reset() {
		RadioButton rb = (RadioButton)getView().findViewById(R.id.news_headlines_button);
		rb.setChecked(true);
		NewsListFragment frag = (NewsListFragment)fragments[FRAGMENT_HEADLINES];
		frag.refresh();
		
		activity.trackPageView("News/Headlines");
		showFragment(FRAGMENT_HEADLINES );
	}

	/**
	 * Uses the activity's fragment manager, where the children were found. Nothing is added to the
	 * back stack, so back leaves the News page instead of stepping through tabs.
	 */
	private void showFragment(int fragmentIndex) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		for (int i=0;i<fragments.length;++i) {
			if (i==fragmentIndex) {
				transaction.show(fragments[i]);
			}
			else {
				transaction.hide(fragments[i]);
			}
		}
		
		transaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_headlines_button:
			activity.trackPageView("News/Headlines");
			((NewsListFragment)fragments[FRAGMENT_HEADLINES]).refresh();
			showFragment(FRAGMENT_HEADLINES);
			break;
		case R.id.news_videos_button:
			activity.trackPageView("News/Videos");
			((VideoListFragment)fragments[FRAGMENT_VIDEOS]).refresh();
			showFragment(FRAGMENT_VIDEOS);
			break;
		case R.id.news_photos_button:
			activity.trackPageView("News/Photos");
			((SlideshowListFragment)fragments[FRAGMENT_SLIDESHOW_LIST]).refresh();
			showFragment(FRAGMENT_SLIDESHOW_LIST);
			break;
		case R.id.news_traffic_button: {
			activity.trackPageView("News/Traffic");
			// The traffic URL is read from the config at each click, so the page follows the
			// config currently held.
			String url = activity.getConfigData().trafficUrl;
			((WebViewFragment)fragments[FRAGMENT_TRAFFIC]).loadUrl(url);
			showFragment(FRAGMENT_TRAFFIC);
			break;
		}
		}
	}

}
