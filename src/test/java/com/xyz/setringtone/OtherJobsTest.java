/*
 * Checks three menu and background paths: the privacy action opens the web screen and hides search
 * while it shows, the share action sends the store link through a chooser, and the job service is
 * reachable by the dispatcher's action and finishes each job at once.
 */
package com.xyz.setringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.firebase.jobdispatcher.JobParameters;
import com.xyz.setringtone.fcm.MyJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class OtherJobsTest extends AppTestCase {

    @Test
    public void privacyPolicyOpensInTheWebPageScreen() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.myWebView);
        String url = activity.getString(R.string.privacy_policy_url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Item 0 is search; it stays hidden while the web screen shows and is visible again after
        // Back.
        assertFalse(shadowOf(activity).getOptionsMenu().getItem(0).isVisible());

        // The host's web engine reports the page's load as a device would.
        View loading = activity.findViewById(R.id.loading);
        // Calling by hand the client the screen set on the WebView drives its loading indicator:
        // shown when a page starts, gone when it finishes.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, loading.getVisibility());

        pressBack(activity);
        assertNull(activity.findViewById(R.id.myWebView));
        assertTrue(shadowOf(activity).getOptionsMenu().getItem(0).isVisible());
    }

    @Test
    public void shareSendsTheStoreLinkThroughTheChooser() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        // The chooser wraps the send intent, which carries the link as plain text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The link ends in the app's package name, which MainActivity appends.
        assertEquals("https://play.google.com/store/apps/details?id=com.xyz.setringtone", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBackgroundJobLogsAndFinishes() {
        // The manifest registers the service for the dispatcher's action.
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage("com.xyz.setringtone");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(execute, 0);
        // The first match for the action must be MyJobService.
        assertEquals(MyJobService.class.getName(), services.get(0).serviceInfo.name);

        // The dispatcher host's part: create the service as Android would and run a job through it.
        MyJobService service = Robolectric.setupService(MyJobService.class);
        JobParameters job = new JobParameters() {
        };
        // False from onStartJob means no work is left running, so the job is done when the call
        // returns; false from onStopJob asks for no retry.
        assertFalse(service.onStartJob(job));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyJobService");
        assertEquals("Performing long running task in scheduled job", logs.get(logs.size() - 1).msg);
        assertFalse(service.onStopJob(job));
    }
}
