package com.xyz.setringtone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (its host here) against the local API server, prints
 * what Home shows once its first tab has loaded, and saves the window as target/home.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        final AbsListView trending = listIn(activity.findViewById(R.id.best_list));
        waitUntil(() -> trending.getChildCount() > 0);

        System.out.println("API server: " + BASE);
        System.out.println("Tabs: " + tabTitles(activity));
        System.out.println("Trending rows (title, uploader, downloads, category):");
        for (int i = 0; i < trending.getChildCount(); i++) {
            System.out.println("  " + texts(trending.getChildAt(i)));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window saved as target/home.png");
    }

    /** The texts a row shows, in order, joined by " | ". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder row = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                row.append(row.length() > 0 ? " | " : "").append(text);
            }
        }
        return row.toString();
    }
}
