/*
 * Shows a list of RSS headlines fetched from the config's articles URL. refresh starts an
 * RSSLoader with this fragment as consumer, and the loader calls back onRSSLoaded with the items
 * or onRSSFailure; both hide the progress indicator. Each row shows a title and an image loaded in
 * the background, and tapping a row opens the article through MainActivity.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class NewsListFragment extends ListFragment implements RSSLoader.Consumer {

	public static final int IMAGE_RSS_THUMBNAIL = 0;
	public static final int IMAGE_RSS_ENCLOSURE = 1;
	
	/**
	 * Chooses which RSS field supplies row images; protected, so a subclass can switch it to
	 * IMAGE_RSS_THUMBNAIL.
	 */
	protected int rssImageField = IMAGE_RSS_ENCLOSURE;
	
	/**
	 * The latest load, kept so refresh and onDestroyView can cancel it.
	 */
	protected RSSLoader loader;
	protected MainActivity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_frag, container, false);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			((MainActivity)getActivity()).loadAd();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loader != null) {
			loader.cancel(true);
		}
	}
	
	public void refresh() {
		View view = getView();
		view.findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
		// A load still running is cancelled, as onDestroyView cancels only the latest.
		if (loader != null) {
			loader.cancel(true);
		}
		loader = new RSSLoader(this);
		String url = activity.getConfigData().articlesUrl;
		loader.execute(url);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped item's title is appended to the page name, as "News/Headlines/" followed by
		// the title.
		RSSItem item = (RSSItem)getListAdapter().getItem(position);
		activity.trackPageView("News/Headlines/" + item.title);
		activity.showArticle(item);
	}

	@Override
	public void onRSSLoaded(List<RSSItem> items) {
		View view = getView();
		view.findViewById(R.id.list_progress).setVisibility(View.GONE);
		// A new adapter replaces the old list on each load; the resource id 0 goes unused because
		// getView inflates its own row layout.
		ListAdapter adapter = new Adapter(getActivity(), 0, items);
		setListAdapter(adapter);
	}

	@Override
	public void onRSSFailure() {
		// The dialog only dismisses, so the list stays open for another try.
		activity.alert("Unable to retrieve headlines.  Please try again later.", false);

		View view = getView();
		view.findViewById(R.id.list_progress).setVisibility(View.GONE);
	}

	public class Adapter extends ArrayAdapter<RSSItem> {

		public Adapter(Context context, int resource, List<RSSItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.news_list_item, parent, false);
			}
			
			RSSItem rss = getItem(position);
			
			TextView tvTitle = (TextView)row.findViewById(R.id.news_list_title);
			ImageView ivThumb = (ImageView)row.findViewById(R.id.news_list_image);
			ivThumb.setImageBitmap(null);
			
			tvTitle.setText(rss.title);
			
			BitmapLoader task = (BitmapLoader)ivThumb.getTag();
			if (task != null) {
				task.cancel(true);
			}
	
			String url;
			
			if (rssImageField == IMAGE_RSS_THUMBNAIL) {
				url = rss.thumbnail;
			}
			else {
				url = rss.enclosureUrl;
			}
			
			// The view and R.drawable.jester go to the loader, and the new task is stored in the
			// tag for the next reuse of this row to cancel.
			task = new BitmapLoader(ivThumb, R.drawable.jester);
			task.execute(url);
			ivThumb.setTag(task);
			
			return row;
		}
	}

}
