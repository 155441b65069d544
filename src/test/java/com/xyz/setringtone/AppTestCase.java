package com.xyz.setringtone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.xyz.setringtone.adapter.ToneAdapter;
import com.xyz.setringtone.model.Tone;

import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the local API server, which is started before the app's
 * Config is loaded so that every endpoint points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A static field, so the server is running before any test builds the activity. serverTitles
     * joins this base URL with a path and TOKEN.
     */
    static final String BASE = ApiServer.start();
    static final String TOKEN = "/YOUR_API_TOKEN";

    protected static MainActivity startApp() {
        // setup() runs create, start, resume and visible, so Home and the options menu exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper and the worker threads run until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, because the worker threads run in real time, not on the looper's
        // clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Posted main-thread work such as onPostExecute runs only when the looper is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Gives the worker threads time before the next check.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The titles the server answers for a path after the base URL. */
    protected static List<String> serverTitles(String path) throws Exception {
        InputStream in = new URL(BASE + path + TOKEN).openStream();
        // The "\A" delimiter reads the whole body as one token. An empty body makes next() throw.
        JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString throws when an item has no title, unlike the app's optString.
            titles.add(array.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    /** A server socket that answers its first connection with the given raw HTTP response, on a thread of its own. */
    protected static Thread answerOnce(final ServerSocket server, final String response) {
        Thread answer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                // Reads the request once, up to 4096 bytes, before answering, so the reply never
                // comes ahead of the request.
                socket.getInputStream().read(new byte[4096]);
                socket.getOutputStream().write(response.getBytes("US-ASCII"));
            } catch (IOException e) {
                // closed with no request
            }
        });
        answer.start();
        return answer;
    }

    /** The list inside a SuperListview or SuperGridview. */
    protected static AbsListView listIn(View view) {
        // Depth-first search that returns the first list found, or null when there is none.
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Text of the given view id in each row the list shows now. */
    protected static List<String> shown(AbsListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows on screen are child views. Rows without the given id are skipped rather
            // than added as empty text.
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The strip that holds Home's tab views. */
    protected static ViewGroup tabStrip(MainActivity activity) {
        // The strip is the first child of the tabs view.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
    }

    /** The titles of Home's tabs. */
    protected static List<String> tabTitles(MainActivity activity) {
        ViewGroup strip = tabStrip(activity);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return tabs;
    }

    /** The tones a tone list holds. */
    protected static List<Tone> tones(AbsListView list) {
        // The adapter's live list, so later loads change what this returns.
        return ((ToneAdapter) list.getAdapter()).data;
    }

    protected static List<String> titles(List<Tone> tones) {
        List<String> titles = new ArrayList<>();
        for (Tone tone : tones) {
            titles.add(tone.getTitle());
        }
        return titles;
    }

    /** A user's scroll down the list, which asks for more. */
    protected static void scrollDown(AbsListView list) {
        // An upward drag from 10 px above the bottom edge to 10 px below the top.
        drag(list, list.getHeight() - 10, 10);
    }

    /** A user's pull down from the top of the list, which refreshes it. */
    protected static void pullToRefresh(AbsListView list) {
        // A refresh starts only from the top, so the list is moved there and laid out before the
        // drag.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dispatched to the parent, which handles the pull gesture.
        drag((View) list.getParent(), 10, 300);
    }

    /** The user presses Back. */
    protected static void pressBack(MainActivity activity) {
        activity.onBackPressed();
        // Popping the back stack runs on the looper, so the views change only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at a position the list shows. */
    protected static void tapRow(AbsListView list, int position) {
        // getChildAt takes the index among visible rows, so position must be on screen or the view
        // is null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A finger drag down (fromY < toY) or up across a view. */
    protected static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten even steps: from 290 to 10, step 5 is at 150.
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger rests before it lifts, so the list does not fling on.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 410, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
