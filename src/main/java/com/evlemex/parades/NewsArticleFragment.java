/*
 * Inflates the article layout and keeps its three text views. setRSSItem later fills them from one
 * RSS item.
 */
package com.evlemex.parades;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one news article: its title, date and text.
 */
public class NewsArticleFragment extends Fragment {

	private TextView title;
	private TextView date;
	private TextView description;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_article_frag, container, false);
		title = (TextView)view.findViewById(R.id.news_title);
		date = (TextView)view.findViewById(R.id.news_date);
		description = (TextView)view.findViewById(R.id.news_description);
		return view;
	}

	/**
	 * Call only after onCreateView, since the three text views are null until then.
	 */
	public void setRSSItem(RSSItem item) {
		title.setText(item.title);
		// A date that does not parse is shown as the feed gave it.
		Date pubDate = item.getPubDate();
		// A parsed date prints in the default locale as full weekday, full month name, two-digit
		// day and four-digit year.
		date.setText(pubDate == null ? item.pubDate : new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(pubDate));
		// The description's HTML tags become styled text, and a null description clears the view.
		description.setText(item.description == null ? "" : Html.fromHtml(item.description));
	}
}
