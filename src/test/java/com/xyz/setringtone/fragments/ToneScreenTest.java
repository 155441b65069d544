package com.xyz.setringtone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ohoussein.playpause.PlayPauseView;
import com.xyz.setringtone.AppTestCase;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.MediaStoreHost;
import com.xyz.setringtone.R;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class ToneScreenTest extends AppTestCase {

    MainActivity activity;
    Tone tone;
    MediaStoreHost mediaStore = new MediaStoreHost();

    /**
     * The host decodes the stream as a device would (every tone plays for 3 seconds) and has a
     * media store.
     */
    @Before
    public void openTheFirstTrendingTone() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = startApp();
        final AbsListView list = listIn(activity.findViewById(R.id.best_list));
        waitUntil(() -> tones(list).size() > 0);
        tone = tones(list).get(0);
        tapRow(list, 0);
        waitUntil(() -> activity.findViewById(R.id.play_pause) != null);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        waitUntil(() -> "00:03".equals(text(R.id.duration)));
        assertEquals(tone.getTitle(), text(R.id.title));
        assertEquals("By: " + tone.getUser(), text(R.id.uploader));
        assertEquals("Uploaded: " + Functions.TimeAgo(tone.getCreated()), text(R.id.upload_date));
        assertTrue(text(R.id.upload_date).endsWith(" ago"));

        AudioPlayer player = (AudioPlayer) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        PlayPauseView playPause = (PlayPauseView) activity.findViewById(R.id.play_pause);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekTo);
        assertEquals(View.VISIBLE, playPause.getVisibility());
        assertEquals(3000, seekBar.getMax());
        assertTrue(player.mMediaPlayer.isPlaying());
        assertFalse(playPause.isPlay());

        playPause.performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        assertTrue(playPause.isPlay());
        playPause.performClick();
        assertTrue(player.mMediaPlayer.isPlaying());

        long now = SystemClock.uptimeMillis();
        float x = seekBar.getWidth() * 0.75f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.mMediaPlayer.getCurrentPosition() > 1500);
        assertEquals("00:0" + seekBar.getProgress() / 1000, text(R.id.song_position));

        // The time updater moves the bar during a drag; a drag that ends still seeks where the finger chose.
        float quarter = seekBar.getWidth() * 0.25f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, quarter, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_CANCEL, quarter, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.mMediaPlayer.getCurrentPosition() < 1500);

        pressBack(activity);
        assertNull(activity.findViewById(R.id.play_pause));
        assertNotNull(activity.findViewById(R.id.best_list));
        // The updater stops with the screen: nothing is left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Leaving while the stream still loads: the player is released only once its preparation returns. */
    @Test
    public void leavingWhileTheStreamLoadsReleasesThePlayerAfterItsPreparation() throws Exception {
        final CountDownLatch loading = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        pressBack(activity);
        final AbsListView list = listIn(activity.findViewById(R.id.best_list));
        waitUntil(() -> list.getChildCount() > 0);
        tapRow(list, 0);
        waitUntil(() -> activity.findViewById(R.id.play_pause) != null);
        final MediaPlayer mediaPlayer = ((AudioPlayer) activity.getSupportFragmentManager().findFragmentById(R.id.container)).mMediaPlayer;

        pressBack(activity);
        Thread.sleep(100);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mediaPlayer).getState());
        loading.countDown();
        waitUntil(() -> shadowOf(mediaPlayer).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void setsRingtoneMessageToneAndAlarmTone() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.xyz.setringtone", tone.getTitle() + ".mp3");
        activity.findViewById(R.id.setRingtone).performClick();
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        Thread.sleep(300);
        assertFalse(file.exists());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] buttons = {R.id.setRingtone, R.id.setMessage, R.id.setAlarm};
        String[] types = {"RingTone", "MessageTone", "AlarmTone"};
        int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertTrue(activity.dialog.isShowing());
            final String toast = "Successfully set " + types[i];
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.dialog.isShowing());
            assertEquals(16044, file.length());
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, kinds[i]);
            System.out.println(types[i] + ": " + file + " -> " + uri);
            ContentValues row = mediaStore.rows.get(ContentUris.parseId(uri));
            assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(1, mediaStore.rows.size());
            assertTrue(row.getAsBoolean(flags[i]));
        }
    }

    @Test
    public void downloadsIntoTheRingtonesFolder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.download).performClick();
        waitUntil(() -> "Successfully download".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), tone.getTitle() + ".mp3");
        assertEquals(16044, file.length());
        System.out.println("Download: " + file);
    }
}
