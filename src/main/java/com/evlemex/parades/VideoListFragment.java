/*
 * Loads the video feed into the inherited news list and, on a tap, opens VideoActivity with the
 * configured pre-roll video and the item's media URL. It is built on NewsListFragment.
 */
package com.evlemex.parades;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/**
 * The video list.
 */
public class VideoListFragment extends NewsListFragment
{
    public VideoListFragment()
    {
        super();
        // Set in the constructor so the inherited value is already in place before any refresh.
        rssImageField = 0;
    }

    @Override
    public void refresh()
    {
        View view = getView();
        view.findViewById(R.id.list_progress).setVisibility(View.VISIBLE);

        // Cancels a load still in progress before starting a new one.
        if (loader != null)
        {
            loader.cancel(true);
        }
        loader = new RSSLoader(this);
        String url = activity.getConfigData().videosUrl;
        loader.execute(new String[]{url});
    }

    @Override
    public void onRSSFailure()
    {
        activity.alert("Unable to retrieve videos.  Please try again later.", false);
        getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id)
    {
        RSSItem item = (RSSItem) getListAdapter().getItem(pos);
        activity.trackPageView("News/Videos/" + item.title);
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("pre_roll_url", activity.getConfigData().prerollVideo);
        intent.putExtra("video_url", item.mediaUrl);
        // Opened with request code 0.
        startActivityForResult(intent, 0);
    }
}
