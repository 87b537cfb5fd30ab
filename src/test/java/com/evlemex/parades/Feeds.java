/*
 * Builds the JSON, XML and RSS bodies that the app's feed requests receive, by plain string
 * joining, and names the paths FeedServer answers on. appData wraps parade objects and a config
 * object into one document. config, location, oldConfig, rss and weather each produce one feed.
 */
package com.evlemex.parades;

/** Test helper: feed bodies in the formats the servers send. */
public final class Feeds {
    public static final String APP_DATA = "/parades.json";
    public static final String WEATHER = "/weather/70112";
    public static final String LOCATION = "/location?id=";

    /**
     * Values go in unescaped, so names must not contain quotes or backslashes. The KML path ends
     * in the parade id; for example, id 3 gives a path ending in 3.kml.
     */
    public static String parade(int id, String name, String date, String time, int floats) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"area\":\"Uptown\",\"date\":\"" + date
                + "\",\"start_time\":\"" + time + "\",\"image\":\"\",\"kml\":\"http://www.routefeed.example/kml/"
                + id + ".kml\",\"floats\":" + floats + ",\"banner_ad\":\"/1/banner\",\"sponsor_ad\":\"/1/sponsor\"}";
    }

    /**
     * extra is spliced in just before the closing brace, so it must be empty or begin with a comma
     * and a key.
     */
    public static String config(String extra) {
        return "{\"weather_url\":\"http://www.routefeed.example/weather\",\"zipcode\":70112,\"banner_ad\":\"/1/banner\","
                + "\"googleAnalyticsNewApID\":\"UA-1\",\"about_text\":\"About the parades\","
                + "\"paradecurrentlocation_interval\":30,\"paradecurrentlocation_url\":\"http://www.routefeed.example"
                + LOCATION + "\",\"home_screen_ad\":\"/1/home\",\"schedule_screen_ad\":\"/1/schedule\","
                + "\"sponsor_ad\":\"/1/sponsor\",\"contact_email\":\"parades@routefeed.example\"" + extra + "}";
    }

    /**
     * Every value, numbers included, goes out as a JSON string. The tail position and tail label
     * are fixed.
     */
    public static String location(String status, double lat, double lon, String label) {
        return "{\"lat\":\"" + lat + "\",\"lon\":\"" + lon + "\",\"label\":\"" + label + "\",\"parade_id\":\"1\","
                + "\"route_id\":\"1\",\"status\":\"" + status + "\",\"tail-lat\":\"29.928\",\"tail-lon\":\"-90.096\","
                + "\"tail-label\":\"Jefferson Ave\"}";
    }

    /**
     * One route line of four points, each written as longitude, latitude, altitude, the order KML
     * uses.
     */
    public static final String KML = "<?xml version=\"1.0\"?><kml><Document><Placemark><LineString><coordinates>\n"
            + "-90.0990,29.9260,0 -90.0880,29.9330,0 -90.0780,29.9420,0 -90.0700,29.9510,0\n"
            + "</coordinates></LineString></Placemark></Document></kml>";

    /**
     * The parades are joined with commas, so none may be an empty string. With no parades the
     * array is empty.
     */
    public static String appData(String config, String... parades) {
        return "{\"parades\":[" + String.join(",", parades) + "],\"config\":" + config + "}";
    }

    /** Two parades today, one tomorrow-or-later is left to the tests. */
    public static String appData() {
        String today = AppTestCase.today("MM/dd/yyyy");
        // Alpha is listed first but starts at 06:30 PM, after Beta at 10:00 AM, so screens that
        // sort by start time show Beta first.
        return appData(config(""), parade(1, "Krewe of Alpha", today, "06:30 PM", 20),
                parade(2, "Krewe of Beta", today, "10:00 AM", 15));
    }

    /** The older screens' config (json_url): an array whose first object holds the keys. */
    public static final String CONFIG = "/config.json";
    public static final String THREAT = "/threat.txt";

    /**
     * One object inside a one-element array, with all URL values built on one shared base.
     */
    public static String oldConfig() {
        String base = "http://www.routefeed.example/";
        return "[{\"station\":\"WPAR\",\"googleAnalyticsNewAppID\":\"UA-2\",\"googleAnalyticsCorpID\":\"UA-3\","
                + "\"dfpAdUnitIdPrefix\":\"/1/old\",\"crittercism_droid\":\"crit-1\",\"threat\":\"" + base
                + "threat.txt\",\"parades_images\":\"" + base + "images/\",\"articles\":\"" + base
                + "articles.rss\",\"videos_new2015\":\"" + base + "videos.rss\",\"photos\":\"" + base
                + "photos.rss\",\"traffic\":\"" + base + "traffic.html\",\"ulocal\":\"ulocal@routefeed.example\","
                + "\"live\":\"" + base + "live.html\",\"preroll_video\":\"" + base + "preroll.mp4\"}]";
    }

    /**
     * Items are raw XML, appended inside the channel after its title and link.
     */
    public static String rss(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>Feed</title><link>http://www.routefeed.example/</link>" + String.join("", items)
                + "</channel></rss>";
    }

    /**
     * Passing false for withDaily leaves out the daily array. Tuesday's icon name is none.
     */
    public static String weather(boolean withDaily) {
        return "{\"data\":{\"current\":{\"temp_f\":72,\"icon_name\":\"sunny\",\"sky\":\"Sunny\",\"six_hour_max\":75,"
                + "\"six_hour_min\":60,\"feels_like_f\":74,\"rel_humidity\":55,\"wind_speed_mph\":8,\"pressure\":30.1},"
                + "\"hourly\":[{\"hour_display\":\"12 PM\",\"temp_f\":73,\"icon_name\":\"sunny\",\"rel_humidity\":50,"
                + "\"wind_speed_mph\":7},{\"hour_display\":\"1 PM\",\"temp_f\":74,\"icon_name\":\"cloudy\","
                + "\"rel_humidity\":52,\"wind_speed_mph\":9}]"
                + (withDaily ? ",\"daily\":[{\"day\":\"Monday\",\"icon_name\":\"rain\",\"low_f\":58,\"high_f\":76,"
                + "\"precip_chance\":40},{\"day\":\"Tuesday\",\"icon_name\":\"none\",\"low_f\":55,\"high_f\":70,"
                + "\"precip_chance\":10}]" : "") + "}}";
    }
}
