/*
 * Shows one RSS item's image enclosures in a swipeable pager with a page counter, caption, title
 * and previous and next buttons. The host is cast to MainActivity when attached, and any other
 * host throws. setRSSItem must run after onCreateView because it fills the views and installs an
 * adapter that makes one ImageFragment per enclosure. Each ImageFragment loads its image with
 * BitmapLoader from a URL kept in its arguments. Every page change updates the counter and
 * caption, loads an ad and records a page view.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SlideshowFragment extends Fragment
{
    private ViewPager pager;
    private TextView captionView, numbersView, titleView;
    /**
     * Null until setRSSItem; the page listener, setupPage and the adapter all read it.
     */
    private RSSItem item;
    private MainActivity activity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.slideshow_frag, container, false);

        titleView = (TextView) view.findViewById(R.id.slideshow_title);
        numbersView = (TextView) view.findViewById(R.id.slideshow_numbers);
        captionView = (TextView) view.findViewById(R.id.slideshow_caption);

        view.findViewById(R.id.slideshow_prev).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // ViewPager clamps the requested index, so previous on the first page and next on
                // the last leave the page where it is.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        view.findViewById(R.id.slideshow_next).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager = (ViewPager) view.findViewById(R.id.slideshow_pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageSelected(int position)
            {
                setupPage(position);
                activity.loadAd();
                activity.trackPageView("News/Photos/Slideshows/" + item.title);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageScrollStateChanged(int state) {}
        });

        return view;
    }

    private void setupPage(int position)
    {
        RSSItem.Enclosure enclosure = item.enclosures.get(position);
        // Pages count from one for display: position 2 of 5 enclosures shows "3/5".
        numbersView.setText((position + 1) + "/" + item.enclosures.size());
        String caption = enclosure.caption;
        // An enclosure with a null or empty caption falls back to the item's description.
        if (caption == null || caption.length() == 0)
        {
            caption = item.description;
        }

        try
        {
            // The caption is rendered as HTML, and if that throws the raw text is shown instead.
            captionView.setText(Html.fromHtml(caption));
        }
        catch (Exception e)
        {
            captionView.setText(caption);
        }
    }

    public void setRSSItem(RSSItem item)
    {
        this.item = item;
        titleView.setText(item.title);
        // Pages are nested fragments, so the child fragment manager owns them.
        pager.setAdapter(new Adapter(getChildFragmentManager()));
        // Setting the adapter does not report page 0 as selected, so the first page's caption and
        // ad are set up here by hand.
        setupPage(0);
        activity.loadAd();
    }

    public static class ImageFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            ImageView view = (ImageView) inflater.inflate(R.layout.slide_image, container, false);
            // Reads the URL back from the arguments set by setImageUrl, so this also works for a
            // page rebuilt from saved state.
            new BitmapLoader(view).execute(new String[]{getArguments().getString("url")});
            return view;
        }

        /**
         * Kept in the arguments, so a page recreated by the system still has it.
         */
        public void setImageUrl(String url)
        {
            Bundle arguments = new Bundle();
            arguments.putString("url", url);
            setArguments(arguments);
        }
    }

    /**
     * FragmentStatePagerAdapter drops off-screen pages and rebuilds them later, which is why each
     * page carries its URL in its arguments.
     */
    private class Adapter extends FragmentStatePagerAdapter
    {
        public Adapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
             // A new fragment is made on each call; the adapter decides when to call it.
             ImageFragment fragment = new ImageFragment();
             fragment.setImageUrl(item.enclosures.get(position).url);
             return fragment;
        }

        @Override
        public int getCount()
        {
            return item.enclosures.size();
        }
    }
}
