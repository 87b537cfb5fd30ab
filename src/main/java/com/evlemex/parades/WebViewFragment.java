package com.evlemex.parades;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (the live screen and the traffic tab). While it is shown, back goes back in the
 * page as long as the page has history.
 */
public class WebViewFragment extends Fragment {

	private MainActivity activity;
	private WebView webView;
	private View progress;
	private boolean trackHits = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_frag, container, false);
		progress = view.findViewById(R.id.webview_progress);
		webView = (WebView)view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the fragment, so back can return through them.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
				if (trackHits) {
					activity.trackPageView("Live/" + url);
				}
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			activity.clearBackInterceptor();
		}
		else {
			activity.setBackInterceptor(this);
			activity.loadAd();
		}
	}

	public void setTrackHits(boolean trackHits) {
		this.trackHits = trackHits;
	}

	public void loadUrl(String url) {
		progress.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	/**
	 * Returns true when the press went back in the page.
	 */
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
