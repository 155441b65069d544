package com.xyz.setringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestCase {

    static String capital(String title) {
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }

    @Test
    public void homeShowsFourTabsAndTheServersTrendingRows() throws Exception {
        MainActivity activity = startApp();
        final AbsListView trending = listIn(activity.findViewById(R.id.best_list));
        waitUntil(() -> trending.getChildCount() > 0);

        assertEquals("[Trending, Latest, Top, Categories]", tabTitles(activity).toString());

        List<String> rows = shown(trending, R.id.audio_title);
        List<String> expected = new ArrayList<>();
        for (String title : serverTitles("trending-ringtones/0").subList(0, rows.size())) {
            expected.add(capital(title));
        }
        assertTrue(rows.size() >= 3);
        assertEquals(expected, rows);
    }
}
