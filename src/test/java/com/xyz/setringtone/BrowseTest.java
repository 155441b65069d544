/*
 * Drives the browsing screens as a user would, with tab taps, scrolls, pulls, row taps and Back,
 * and compares what each list holds with titles fetched straight from the local API server for the
 * same paths. The two shared routines hold the paging rules: a scroll appends the next page in
 * server order, a pull replaces the rows with the first page, and a page that fails to parse is
 * asked for again on the next scroll. The tests apply them to the Home tabs, a category's tone
 * list and the ringtone screen, then check its category spinner, search, ad slots, an empty last
 * page and a row's fields.
 */
package com.xyz.setringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.xyz.setringtone.model.Tone;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseTest extends AppTestCase {

    /**
     * Tests tap index 1 for the latest list, 2 for the popular list and 3 for the category grid;
     * the trending list shows at start. Idling runs the tab change's queued work before views are
     * looked up.
     */
    static void tapTab(MainActivity activity, int tab) {
        tabStrip(activity).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the first page, then scrolls for the next one, then pulls to refresh. */
    static void pagesAndRefreshes(final AbsListView list, String first, String more) throws Exception {
        // These server titles fix the expected order; the wait checks size only, since the list
        // fills asynchronously.
        List<String> firstPage = serverTitles(first);
        waitUntil(() -> tones(list).size() == firstPage.size());
        assertEquals(firstPage, titles(tones(list)));

        // A scroll must append, e.g. a 30-row first page followed by the second page's rows, in
        // server order.
        final List<String> expected = new ArrayList<>(firstPage);
        expected.addAll(serverTitles(more));
        scrollDown(list);
        waitUntil(() -> tones(list).size() == expected.size());
        assertEquals(expected, titles(tones(list)));

        pullToRefresh(list);
        // the user scrolls on before the answer comes
        list.scrollListBy(list.getHeight());
        // The refresh replaces the rows and the scroll made while it was pending adds nothing, so
        // the list ends as the first page alone, e.g. 30 rows, not 60.
        waitUntil(() -> tones(list).size() == firstPage.size());
        assertEquals(firstPage, titles(tones(list)));
    }

    /** The server answers one page with something that is not JSON; the next scroll asks for that page again. */
    static void aFailedPageIsAskedAgain(final AbsListView list, String first, final String more, String tag) throws Exception {
        final List<String> expected = new ArrayList<>(serverTitles(first));
        waitUntil(() -> tones(list).size() == expected.size());
        expected.addAll(serverTitles(more));
        // The canned answer is a valid 200 whose 8-byte body matches its Content-Length but is not
        // JSON, so only parsing fails.
        final ServerSocket failing = new ServerSocket(0);
        answerOnce(failing, "HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nnot json");
        // Kept so the finally block restores direct connections for later requests in this JVM,
        // even when the wait times out.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the request for the next page goes to the failing socket, sent as through
                // an HTTP proxy; every other request goes direct to the API server.
                return Collections.singletonList(uri.getPath().contains(more)
                        ? new Proxy(Proxy.Type.HTTP, failing.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            scrollDown(list);
            // The listener logs each response body under its tag, so "not json" as its last
            // message shows the bad page was received.
            waitUntil(() -> "not json".equals(lastLog(tag)));
        } finally {
            ProxySelector.setDefault(direct);
            failing.close();
        }
        // This scroll reaches the real server, and the failed page must now follow the first page
        // rather than be skipped.
        scrollDown(list);
        waitUntil(() -> tones(list).size() == expected.size());
        assertEquals(expected, titles(tones(list)));
    }

    @Test
    public void latestAndTopAskAgainForAFailedPage() throws Exception {
        MainActivity activity = startApp();
        tapTab(activity, 1);
        aFailedPageIsAskedAgain(listIn(activity.findViewById(R.id.latest_list)), "latest-ringtones/0", "latest-ringtones/1", "latestListener");
        tapTab(activity, 2);
        // The popular list's second page is top-ringtones/30 where the latest list uses /1; the
        // proxy matches on that path.
        aFailedPageIsAskedAgain(listIn(activity.findViewById(R.id.popular_list)), "top-ringtones/0", "top-ringtones/30", "topListener");
    }

    @Test
    public void trendingLatestAndTopPageAndRefresh() throws Exception {
        MainActivity activity = startApp();
        pagesAndRefreshes(listIn(activity.findViewById(R.id.best_list)), "trending-ringtones/0", "trending-ringtones/1");
        tapTab(activity, 1);
        pagesAndRefreshes(listIn(activity.findViewById(R.id.latest_list)), "latest-ringtones/0", "latest-ringtones/1");
        tapTab(activity, 2);
        pagesAndRefreshes(listIn(activity.findViewById(R.id.popular_list)), "top-ringtones/0", "top-ringtones/30");
    }

    @Test
    public void aCategoryTapListsThatCategorysTones() throws Exception {
        final MainActivity activity = startApp();
        tapTab(activity, 3);
        final AbsListView grid = listIn(activity.findViewById(R.id.category_list));
        // The server has four categories; the grid is ready once it shows four cells.
        waitUntil(() -> grid.getChildCount() == 4);
        assertEquals("[Funny, Classic, Nature, Electronic]", shown(grid, R.id.category_title).toString());

        // The first cell is Funny, id 1 as the paths below show, and every tone in its list must
        // carry that id.
        tapRow(grid, 0);
        waitUntil(() -> activity.findViewById(R.id.video_list) != null);
        AbsListView list = listIn(activity.findViewById(R.id.video_list));
        pagesAndRefreshes(list, "category/1/latest/0", "category/1/latest/1");
        for (Tone tone : tones(list)) {
            assertEquals(1, tone.getCategoryId());
        }

        pressBack(activity);
        assertNull(activity.findViewById(R.id.video_list));
        assertNotNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void ringtoneScreenListsTheChosenCategory() throws Exception {
        final MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_ringtones);
        waitUntil(() -> activity.findViewById(R.id.ringtone_list) != null);
        final AbsListView list = listIn(activity.findViewById(R.id.ringtone_list));
        // load more and refresh on the first category ask for that category
        pagesAndRefreshes(list, "category/1/latest/0", "category/1/latest/1");

        Spinner spinner = (Spinner) activity.findViewById(R.id.category_spinner);
        assertEquals(4, spinner.getCount());
        // setSelection(int) of Robolectric's spinner calls the listener once more than a device does
        spinner.setSelection(2, false);
        // Position 2 is Nature, whose tones come from category/3.
        final List<String> nature = serverTitles("category/3/latest/0");
        waitUntil(() -> titles(tones(list)).equals(nature));
        assertEquals("Nature", ((TextView) spinner.getSelectedView()).getText().toString());

        // A refresh must ask for the chosen category again, not the first one.
        pullToRefresh(list);
        waitUntil(() -> titles(tones(list)).equals(nature));

        // back from a tone, the screen made again still offers the categories and shows Nature
        tapRow(list, 0);
        waitUntil(() -> activity.findViewById(R.id.play_pause) != null);
        pressBack(activity);
        final Spinner again = (Spinner) activity.findViewById(R.id.category_spinner);
        assertEquals(4, again.getCount());
        // Runs work posted with up to a second's delay before the spinner's selected view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Nature", ((TextView) again.getSelectedView()).getText().toString());
        assertEquals(nature, titles(tones(listIn(activity.findViewById(R.id.ringtone_list)))));
    }

    @Test
    public void searchFromTheActionBarListsMatchingTones() throws Exception {
        final MainActivity activity = startApp();
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem search = menu.getItem(0);
        assertEquals(R.id.action_search, search.getItemId());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("e", true);

        waitUntil(() -> activity.findViewById(R.id.search_list) != null);
        AbsListView list = listIn(activity.findViewById(R.id.search_list));
        List<String> more = serverTitles("ringtone/e/1");
        // The second page must be non-empty, or the scroll below would prove nothing.
        assertTrue(more.size() > 0);
        final List<String> expected = new ArrayList<>(serverTitles("ringtone/e/0"));
        waitUntil(() -> tones(list).size() == 30);
        assertEquals(expected, titles(tones(list)));
        for (Tone tone : tones(list)) {
            // "e" is one character, so the joined text holds it exactly when the title or the tags
            // do.
            assertTrue((tone.getTitle() + tone.getTags()).contains("e"));
        }
        expected.addAll(more);
        scrollDown(list);
        waitUntil(() -> tones(list).size() == expected.size());
        assertEquals(expected, titles(tones(list)));
    }

    /** Every fifth response item from index 5 is an ad slot while the list holds fewer than 45; an empty page keeps the rows. */
    @Test
    public void adSlotsAndAnEmptyLastPage() throws Exception {
        MainActivity activity = startApp();
        tapTab(activity, 1);
        final AbsListView list = listIn(activity.findViewById(R.id.latest_list));
        waitUntil(() -> tones(list).size() == 30);
        scrollDown(list);
        waitUntil(() -> tones(list).size() == 60);
        scrollDown(list);
        waitUntil(() -> tones(list).size() == 62);

        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < tones(list).size(); i++) {
            if (tones(list).get(i).isAd()) {
                ads.add(i);
            }
        }
        // Positions count across the whole list: the second page's items 5 and 10 land at 35 and
        // 40, and its item 15 would land at 45, where the list already holds 45 rows.
        assertEquals("[5, 10, 15, 20, 25, 35, 40]", ads.toString());

        List<String> rows = titles(tones(list));
        scrollDown(list);
        // The fourth page is an empty array, logged as "[]"; the rows and the count of 62 must not
        // change.
        waitUntil(() -> "[]".equals(lastLog("latestListener")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, titles(tones(list)));
        assertEquals(62, list.getCount());
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Title with a capital first letter, "No Name" for an empty uploader, grouped downloads, category name. */
    @Test
    public void rowsShowTheTonesFields() throws Exception {
        MainActivity activity = startApp();
        final AbsListView list = listIn(activity.findViewById(R.id.best_list));
        waitUntil(() -> tones(list).size() == 30);
        int i = 0;
        // Finds the first non-ad tone with an empty uploader; if the page has none, the index runs
        // past the end and the test fails.
        while (tones(list).get(i).isAd() || !tones(list).get(i).getUser().isEmpty()) {
            i++;
        }
        Tone tone = tones(list).get(i);
        View row = list.getAdapter().getView(i, null, list);
        String title = ((TextView) row.findViewById(R.id.audio_title)).getText().toString();
        // e.g. "sad trombone" should show as "Sad trombone".
        assertEquals(tone.getTitle().substring(0, 1).toUpperCase() + tone.getTitle().substring(1), title);
        assertEquals("No Name", ((TextView) row.findViewById(R.id.audio_uploader_name)).getText().toString());
        // %,d groups digits by the default locale, e.g. 41200 as "41,200" in English.
        assertEquals(String.format("%,d", tone.getDownloads()), ((TextView) row.findViewById(R.id.downloads)).getText().toString());
        assertEquals(tone.getCategoryName(), ((TextView) row.findViewById(R.id.category)).getText().toString());
        assertTrue(tone.getCategoryName().length() > 0);
    }
}
