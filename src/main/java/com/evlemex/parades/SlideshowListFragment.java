/*
 * Loads the photo slideshow feed into the inherited news list, cancelling any earlier load first,
 * and opens the tapped item as a slideshow through the host activity.
 */
package com.evlemex.parades;

import android.view.View;
import android.widget.ListView;

/**
 * The slideshow list.
 */

public class SlideshowListFragment extends NewsListFragment
{
    @Override
    public void refresh()
    {
        View view = getView();
        view.findViewById(R.id.list_progress).setVisibility(View.VISIBLE);

        if (loader != null)
        {
            loader.cancel(true);
        }
        loader = new RSSLoader(this);
        // Takes the feed address from the host's config data; the spinner is hidden again in
        // onRSSFailure.
        String url = ((MainActivity) getActivity()).getConfigData().photosUrl;
        loader.execute(new String[]{url});
    }

    @Override
    public void onRSSFailure()
    {
        activity.alert("Unable to retrieve photos.  Please try again later.", false);
        getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id)
    {
        RSSItem item = (RSSItem) getListAdapter().getItem(pos);
        activity.trackPageView("News/Slideshows/" + item.title);
        activity.showSlideshow(item);
    }
}
