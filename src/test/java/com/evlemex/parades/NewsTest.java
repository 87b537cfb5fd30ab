/*
 * Opens MainActivity with the old config served by OldMainTest, then walks the news tabs, the
 * slideshow, the video screen, the traffic and live web pages and uLocal. Each tab's list lives in
 * a fragment found by id, and tabList waits until the adapter holds the expected number of rows.
 * The feeds are RSS documents built by Feeds and served under BASE, so the asserted URLs and texts
 * come straight from those items. One test calls RSSLoader directly to check what the parser keeps
 * from each item, including under a German default locale. Another closes the screen while delayed
 * headline requests are still in flight.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** News, photos, videos, traffic, the live page and uLocal. */
public class NewsTest extends AppTestCase {
    /**
     * All served feeds, images and videos use this host, so expected URLs are built from it.
     */
    private static final String BASE = "http://www.routefeed.example/";

    private MainActivity openMain() {
        OldMainTest.serveOldConfig(server);
        MainActivity activity = start(MainActivity.class, null);
        // The test continues only once OldMainTest reports the main screen as ready.
        OldMainTest.waitForMain(activity);
        return activity;
    }

    private static View fragmentView(MainActivity activity, int id) {
        // findFragmentById returns null for an id with no fragment, which would make getView throw
        // here.
        return activity.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of a news tab, once it holds the given number of rows. */
    private static ListView tabList(MainActivity activity, int tab, int rows) {
        ListView list = fragmentView(activity, tab).findViewById(android.R.id.list);
        // Rows are filled asynchronously, so the wait is for both the adapter and the exact row
        // count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void headlinesShowThumbnailsAndATapShowsTheArticle() {
        // The first item carries a date, HTML-escaped markup and an image enclosure, while the
        // second has only a title and plain text.
        server.serve("/articles.rss", Feeds.rss(
                "<item><title>Routes set</title><pubDate>Fri, 05 Feb 2027 09:00:00 -0600</pubDate>"
                        + "<description>&lt;p&gt;Two krewes roll.&lt;/p&gt;</description>"
                        + "<enclosure url=\"" + BASE + "missing.png\" type=\"image/png\"/></item>",
                "<item><title>Weather holds</title><description>Dry.</description></item>"));
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        ListView list = tabList(activity, R.id.news_list_fragment, 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Routes set", text(row, R.id.news_list_title));
        ImageView thumb = row.findViewById(R.id.news_list_image);
        // The thumbnail is loaded asynchronously, so the test waits until a bitmap is set.
        idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);

        list.performItemClick(row, 0, 0);
        idleFor(200);
        View article = fragmentView(activity, R.id.article_frag);
        assertTrue(article.isShown());
        assertEquals("Routes set", text(article, R.id.news_title));
        // The pubDate is shown as a full weekday and month date.
        assertEquals("Friday, February 05, 2027", text(article, R.id.news_date));
        // The escaped p tag is rendered as markup, so only its text remains, trimmed of
        // surrounding whitespace.
        assertEquals("Two krewes roll.", text(article, R.id.news_description).trim());
    }

    @Test
    public void photosOpenASlideshowWithNumbersCaptionsNextAndPrev() {
        server.serve("/articles.rss", Feeds.rss());
        // The item has two enclosures, and the second one's caption is empty.
        server.serve("/photos.rss", Feeds.rss("<item><title>Floats</title><description>All the floats</description>"
                + "<enclosure url=\"" + BASE + "p1.png\" caption=\"The king\"/>"
                + "<enclosure url=\"" + BASE + "p2.png\" caption=\"\"/></item>"));
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        idleFor(200);
        fragmentView(activity, R.id.news_frag).findViewById(R.id.news_photos_button).performClick();
        ListView list = tabList(activity, R.id.news_slideshow_list_fragment, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleFor(300);
        View show = fragmentView(activity, R.id.slideshow_frag);
        assertTrue(show.isShown());
        assertEquals("Floats", text(show, R.id.slideshow_title));
        // The counter reads position over total, here 1 of 2 pages.
        assertEquals("1/2", text(show, R.id.slideshow_numbers));
        assertEquals("The king", text(show, R.id.slideshow_caption));
        show.findViewById(R.id.slideshow_next).performClick();
        idleFor(300);
        assertEquals("2/2", text(show, R.id.slideshow_numbers));
        // The second page has an empty caption, so it shows the item's description instead.
        assertEquals("All the floats", text(show, R.id.slideshow_caption));
        show.findViewById(R.id.slideshow_prev).performClick();
        idleFor(300);
        assertEquals("1/2", text(show, R.id.slideshow_numbers));
        // Recreated by the system, the pages load their images again.
        int loads = server.count("/p1.png");
        controller(activity).recreate();
        idleUntil(() -> server.count("/p1.png") > loads);
    }

    @Test
    public void videosStartTheVideoScreenWhichPlaysThePreRollThenTheVideo() {
        server.serve("/articles.rss", Feeds.rss());
        // The video item gives its media URL and thumbnail through media tags instead of an
        // enclosure.
        server.serve("/videos.rss", Feeds.rss("<item><title>Highlights</title>"
                + "<media:content url=\"" + BASE + "v1.mp4\"/><media:thumbnail url=\"" + BASE + "v1.png\"/></item>"));
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        idleFor(200);
        fragmentView(activity, R.id.news_frag).findViewById(R.id.news_videos_button).performClick();
        ListView list = tabList(activity, R.id.news_videos_fragment, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap fires an intent for VideoActivity rather than showing a fragment.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity video = start(VideoActivity.class, intent);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoPlayer));
        // The pre-roll path is set first, and only its completion swaps in the item's video.
        assertEquals(BASE + "preroll.mp4", player.getVideoPath());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(BASE + "v1.mp4", player.getVideoPath());
    }

    @Test
    public void trafficLiveAndULocalLoadTheirConfig() {
        server.serve("/articles.rss", Feeds.rss());
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        idleFor(200);
        fragmentView(activity, R.id.news_frag).findViewById(R.id.news_traffic_button).performClick();
        idleFor(200);
        WebView traffic = fragmentView(activity, R.id.news_traffic_fragment).findViewById(R.id.webview);
        // The traffic tab loads its page from the config under BASE.
        assertEquals(BASE + "traffic.html", shadowOf(traffic).getLastLoadedUrl());

        // Back leaves the traffic page before the live button is used.
        activity.onBackPressed();
        idleFor(200);
        activity.findViewById(R.id.live_button).performClick();
        idleFor(200);
        WebView live = fragmentView(activity, R.id.live_frag).findViewById(R.id.webview);
        assertEquals(BASE + "live.html", shadowOf(live).getLastLoadedUrl());
        ShadowWebView page = shadowOf(live);
        // While the page reports history, back goes back inside the WebView and the live screen
        // stays.
        page.setCanGoBack(true);
        activity.onBackPressed();
        idleFor(200);
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(fragmentView(activity, R.id.live_frag).isShown());
        // Without history, back leaves the live page for home.
        page.setCanGoBack(false);
        activity.onBackPressed();
        idleFor(200);
        assertTrue(fragmentView(activity, R.id.home_frag).isShown());

        activity.findViewById(R.id.ulocal_button).performClick();
        idleFor(200);
        // The uLocal screen shows the email from the config.
        assertEquals("ulocal@routefeed.example", text(fragmentView(activity, R.id.ulocal_frag), R.id.ulocal_email));
    }

    @Test
    public void aFeedThatFailsShowsItsAlert() {
        // No articles feed is served in this test, unlike the others, so the headlines request
        // fails.
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to retrieve headlines.  Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rssParsingKeepsEnclosuresMediaAndInnerMarkup() {
        // The title holds a bold tag and an escaped entity, the description holds a br tag, and
        // the item has two enclosures plus media content and a thumbnail.
        server.serve("/feed.rss", Feeds.rss("<item><title>A <b>bold</b> move &amp;#150; again</title>"
                + "<link>" + BASE + "a</link><pubDate>Fri, 05 Feb 2027 09:00:00 -0600</pubDate>"
                + "<description>One<br/>two</description>"
                + "<enclosure url=\"" + BASE + "e1.png\" caption=\"first\"/><enclosure url=\"" + BASE + "e2.png\"/>"
                + "<media:content url=\"" + BASE + "m.mp4\"/><media:thumbnail url=\"" + BASE + "t.png\"/></item>",
                "<item><title>Second</title></item>"));
        List<RSSItem> loaded = new ArrayList<>();
        // The consumer collects the loaded items and fails the test on any failure callback.
        new RSSLoader(new RSSLoader.Consumer() {
            public void onRSSLoaded(List<RSSItem> items) {
                loaded.addAll(items);
            }

            public void onRSSFailure() {
                fail();
            }
        }).execute(BASE + "feed.rss");
        idleUntil(() -> loaded.size() == 2);
        RSSItem item = loaded.get(0);
        // Runs of spaces left after stripping the bold tag are collapsed, and the entity is read
        // as a dash.
        assertEquals("A bold move - again", item.title.replaceAll(" +", " "));
        assertEquals(BASE + "a", item.link);
        // The br tag becomes a space between the two words.
        assertEquals("One two", item.description);
        // enclosureUrl comes from the first of the two enclosures.
        assertEquals(BASE + "e1.png", item.enclosureUrl);
        assertEquals(2, item.enclosures.size());
        assertEquals("first", item.enclosures.get(0).caption);
        assertEquals(BASE + "m.mp4", item.mediaUrl);
        assertEquals(BASE + "t.png", item.thumbnail);
        assertEquals("Second", loaded.get(1).title);
        // The date reads the same on a device in another language; an item without one has none.
        Locale device = Locale.getDefault();
        // The pubDate is read under German defaults, with the locale restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1801839600000L, item.getPubDate().getTime());
            // An item without a pubDate yields null rather than a default date.
            assertNull(loaded.get(1).getPubDate());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void headlinesAskedForTwiceThenClosedLoadNothingIntoTheClosedScreen() {
        // Each headline response is held back for one second, so the screen closes before it
        // arrives.
        server.serve("/articles.rss", new MockResponse().setBody(Feeds.rss("<item><title>Routes set</title></item>"))
                .setBodyDelay(1, TimeUnit.SECONDS));
        MainActivity activity = openMain();
        activity.findViewById(R.id.news_button).performClick();
        // Tapping headlines again issues a second request while the first is still pending.
        fragmentView(activity, R.id.news_frag).findViewById(R.id.news_headlines_button).performClick();
        idleUntil(() -> server.count("/articles.rss") >= 1);
        // The activity is destroyed while the requests are still outstanding.
        controller(activity).pause().stop().destroy();
        // The test has no assertion: idling past the delay delivers both late responses, and it
        // passes if that throws nothing into the closed screen.
        idleFor(2500);
    }
}
