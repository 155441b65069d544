/*
 * Checks three rules without the UI: how Functions.TimeAgo words an age, that
 * Functions.DownloadFile fails and registers nothing when a body is cut short, and how a Tone
 * reads JSON and survives a Parcel. The download test uses MediaStoreHost and answerOnce so it can
 * see exactly what was inserted and serve a short body.
 */
package com.xyz.setringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.os.Parcel;
import android.provider.MediaStore;

import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules that the tone screen rests on. */
public class RulesTest extends AppTestCase {

    /** A timestamp the given number of seconds ago, taken at the start of a clock second. */
    static String ago(long seconds) throws InterruptedException {
        // The formatted stamp drops milliseconds, so it lies up to a second before the intended
        // moment; starting within the first 200 ms keeps the measured age in the intended whole
        // second, e.g. at .150 a 30-second stamp measures 30.15 s, while at .900 the clock may
        // pass 31 s before TimeAgo reads it.
        while (System.currentTimeMillis() % 1000 > 200) {
            Thread.sleep(20);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void timeAgoNamesTheLargestUnitInSingularOrPlural() throws Exception {
        long day = 86400;
        // Each pair is an age and its text, e.g. 150 seconds, two and a half minutes, reads "2
        // mins ago", and 800 days reads "2 years ago".
        long[] seconds = {1, 30, 60, 150, 3600, 7300, day + 7200, 3 * day, 31 * day, 70 * day, 365 * day, 800 * day};
        String[] texts = {"1 sec ago", "30 secs ago", "1 min ago", "2 mins ago", "1 hr ago", "2 hrs ago", "1 day ago",
                "3 days ago", "1 month ago", "2 months ago", "1 year ago", "2 years ago"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(texts[i], Functions.TimeAgo(ago(seconds[i])));
        }
        // An unparsable stamp gives an empty string.
        assertEquals("", Functions.TimeAgo("not a date"));
    }

    @Test
    public void aDownloadCutShortFailsAndRegistersNothing() throws Exception {
        MediaStoreHost mediaStore = new MediaStoreHost();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        final ServerSocket server = new ServerSocket(0);
        // DownloadFile connects once, for the length and the body.
        Thread serve = answerOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 100\r\nConnection: close\r\n\r\n0123456789");
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.mp3").getAbsolutePath();

        // The header promises 100 bytes but only 10 arrive before the connection closes, so
        // DownloadFile must report false.
        assertFalse(Functions.DownloadFile(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getLocalPort() + "/cut.mp3", path, "RingTone"));
        serve.join(5000);
        server.close();
        // Nothing reached the media store and the default ringtone was left unset.
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void toneFromJsonWithKeysAbsentAndThroughAParcel() throws Exception {
        // An empty object gives 0 for every number and an empty string for every text field.
        Tone empty = new Tone().initWithJsonObject(new JSONObject("{}"));
        assertEquals(0, empty.getId());
        assertEquals(0, empty.getDownloads());
        assertEquals(0, empty.getCategoryId());
        for (String text : new String[]{empty.getTitle(), empty.getUser(), empty.getRingtone(), empty.getTags(),
                empty.getCategoryName(), empty.getCategoryHeading(), empty.getCreated(), empty.getFeaturedRingtone()}) {
            assertEquals("", text);
        }

        // The title arrives padded with spaces and is read as "sad trombone".
        Tone tone = new Tone().initWithJsonObject(new JSONObject("{\"id\":7,\"title\":\" sad trombone \",\"user\":\"sam\","
                + "\"nice_title\":\"Sad Trombone\",\"ringtone\":\"http://127.0.0.1/7.wav\",\"tags\":\"fail\",\"downloads\":41200,"
                + "\"category_heading\":\"Funny tones\",\"category_name\":\"Funny\",\"category_id\":1,\"created\":\"2024-07-02 12:00:00\"}"));
        tone.setDescription("brass");
        tone.setAd(true);
        tone.setLoaded(true);
        assertEquals("sad trombone", tone.getTitle());
        Parcel parcel = Parcel.obtain();
        tone.writeToParcel(parcel, 0);
        // Reading starts where writing ended unless the position is reset to 0.
        parcel.setDataPosition(0);
        Tone copy = Tone.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(tone.getId(), copy.getId());
        assertEquals(tone.getDownloads(), copy.getDownloads());
        assertEquals(tone.getCategoryId(), copy.getCategoryId());
        assertEquals("2024-07-02 12:00:00", copy.getCreated());
        String[] fields = {tone.getTitle(), tone.getUser(), tone.getDescription(), tone.getFeaturedRingtone(), tone.getRingtone(),
                tone.getTags(), tone.getCategoryHeading(), tone.getCategoryName()};
        String[] copied = {copy.getTitle(), copy.getUser(), copy.getDescription(), copy.getFeaturedRingtone(), copy.getRingtone(),
                copy.getTags(), copy.getCategoryHeading(), copy.getCategoryName()};
        // The eight text fields and both flags must come back unchanged.
        assertEquals(java.util.Arrays.asList(fields), java.util.Arrays.asList(copied));
        assertTrue(copy.isAd());
        assertTrue(copy.isLoaded());
    }
}
