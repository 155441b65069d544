/*
 * Runs the app's single window: each screen is a fragment placed in R.id.container, and each
 * screen change made here goes through openScreen, which replaces the current fragment and records
 * the step so Back undoes it. The search field, the menu actions and the public callbacks
 * onAudioClick and onCategoryClick build those screens and their arguments. hasPermission serves
 * callers that need to write files or system settings; a false answer means the user has just been
 * asked or sent to grant it, so the action has to be tried again later.
 */
package com.xyz.setringtone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.xyz.setringtone.fragments.AudioPlayer;
import com.xyz.setringtone.fragments.Home;
import com.xyz.setringtone.fragments.Ringtone;
import com.xyz.setringtone.fragments.Search;
import com.xyz.setringtone.fragments.VideosByCategory;
import com.xyz.setringtone.fragments.WebBrowser;
import com.xyz.setringtone.model.Category;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Functions;
import com.xyz.setringtone.utils.ProgressDialog;

/**
 * Hosts every screen in one container: Home at start, the others on the back stack.
 */
public class MainActivity extends FragmentActivity {

    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialog = new ProgressDialog(this);
        // On re-creation the fragment manager restores the container's fragments from the saved
        // state, so Home is added only on a fresh start; adding it again would lay a second Home
        // over the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new Home()).commit();
        }
    }

    /**
     * Item 0 must stay the search action: the tone, category and web screens hide item 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.getItem(0);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hiding the keyboard and collapsing the field first keeps the expanded search
                // view from staying over the results; returning true tells SearchView the query is
                // handled.
                Functions.HideSoftKeyboard(MainActivity.this);
                searchItem.collapseActionView();
                openScreen(Search.newInstance(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ringtones:
                openScreen(new Ringtone());
                return true;
            case R.id.action_privacy:
                WebBrowser webBrowser = new WebBrowser();
                Bundle args = new Bundle();
                // The address travels in the fragment's arguments under "url", which the fragment
                // manager keeps when it re-creates the screen.
                args.putString("url", getString(R.string.privacy_policy_url));
                webBrowser.setArguments(args);
                openScreen(webBrowser);
                return true;
            case R.id.action_share:
                Functions.shareUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void openScreen(Fragment fragment) {
        // Each call adds one back-stack entry, e.g. Home, then Search, then a player: two presses
        // of Back return to Home.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void onAudioClick(Tone tone) {
        openScreen(AudioPlayer.newInstance(tone));
    }

    public void onCategoryClick(Category category) {
        // The id goes as text, e.g. id 1 becomes "1".
        openScreen(VideosByCategory.newInstance(category.getId() + ""));
    }

    /**
     * 11: writing files (external storage); 12: changing system settings such as the default tones.
     * Returns true when allowed; otherwise asks the user and returns false.
     */
    public boolean hasPermission(int request) {
        if (request == 11) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            return false;
        }
        // Any code other than 11 lands here, not just 12; writing system settings is granted only
        // on the system screen opened below, not through a dialog.
        if (Settings.System.canWrite(this))
            return true;
        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        return false;
    }
}
