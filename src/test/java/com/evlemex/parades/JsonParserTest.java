/*
 * Feeds JsonParser with JSON built by Feeds, then checks what ends up in SharedPrefs, in the
 * static parade list of HomeScreenActivity and in the Weather singleton. The config test parses
 * twice, so the second, partial config meets values that the first one stored. The weather test
 * empties the daily list first, so only the parsed feed could fill it.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;

import android.app.Application;

import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.utils.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing rules that the launch and the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This reads the same preferences that the parser writes, so each assertion sees what parsing
     * saved.
     */
    private final SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(app);

    @Test
    public void aMissingConfigKeyKeepsItsSavedValue() throws Exception {
        JsonParser parser = new JsonParser(app);
        parser.parseResponse(Feeds.appData());
        // Only about_text is given here, so the email and zip stored by the full parse above must
        // survive.
        parser.parseResponse(Feeds.appData("{\"about_text\":\"New text\"}"));
        assertEquals("New text", prefs.getAboutText());
        assertEquals("parades@routefeed.example", prefs.getContactEmail());
        assertEquals(70112, prefs.getZipCode());
    }

    @Test
    public void aParadeWithAMissingFieldAbortsItsBatch() throws Exception {
        HomeScreenActivity.parades.clear();
        String today = AppTestCase.today("MM/dd/yyyy");
        // Removing the floats key leaves the second parade incomplete while the first one stays
        // whole.
        String broken = Feeds.parade(2, "Krewe of Beta", today, "10:00 AM", 15).replace("\"floats\":15,", "");
        new JsonParser(app).parseParadesData(new JSONArray(
                "[" + Feeds.parade(1, "Krewe of Alpha", today, "06:30 PM", 20) + "," + broken + "]"));
        // Even the valid first parade is dropped, and no offline copy is flagged as saved.
        assertTrue(HomeScreenActivity.parades.isEmpty());
        assertFalse(prefs.getOfflineParadeDataSavedFlag());
    }

    @Test
    public void startTimesParseWhateverTheDevicesLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // Parsing runs under Japanese defaults, and the finally block restores the device locale
        // for the expected value below and for later tests.
        Locale.setDefault(Locale.JAPAN);
        try {
            new JsonParser(app).parseParadesData(new JSONArray(
                    "[" + Feeds.parade(1, "Krewe of Alpha", "02/05/2027", "06:30 PM", 20) + "]"));
        } finally {
            Locale.setDefault(device);
        }
        // The expected instant is built after the restore, so 06:30 PM on 02/05/2027 must come out
        // as 18:30.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse("02/05/2027 18:30").getTime(),
                HomeScreenActivity.parades.get(0).getStartTime().getTime());
    }

    @Test
    public void weatherWithoutDailyKeepsTheHourlyButIsNotSaved() {
        Weather weather = Weather.getInstance(app);
        // Weather is a shared singleton, so daily forecasts left by an earlier test are cleared
        // first.
        weather.setDailyForecasts(new java.util.Vector<>());
        new JsonParser(app).parseWeatherData(Feeds.weather(false));
        assertEquals(72, weather.getCurrentTemp());
        assertEquals(2, weather.getHourlyForecasts().size());
        assertTrue(weather.getDailyForecasts().isEmpty());
        assertFalse(prefs.getOfflineWeatherDataSavedFlag());
        assertNull(prefs.getWeather());
    }
}
