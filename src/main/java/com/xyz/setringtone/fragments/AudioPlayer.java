/*
 * Streams one Tone passed in through its arguments, with a play/pause button, a seek bar, an
 * equalizer animation and banner and interstitial ads. onViewCreated loads the ads, starts
 * preparing a MediaPlayer on a background executor and wires the buttons; onPrepared then starts
 * playback and a main-thread updater that moves the seek bar and time label every 100 ms. The
 * set-tone and download buttons fetch the tone's file on a new thread while the host activity's
 * dialog is shown, then dismiss it on the UI thread. onDestroyView stops the updater, and
 * onDestroy hands the player to the same executor for release.
 */
package com.xyz.setringtone.fragments;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ohoussein.playpause.PlayPauseView;
import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.R;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Functions;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioPlayer extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
       MediaPlayer.OnBufferingUpdateListener
{

    Tone tone;
    EqualizerView equalizer;
    private Handler myHandler = new Handler();
    AVLoadingIndicatorView avLoadingIndicatorView;
    AdView mAdView, largeAd;
    SeekBar seekbar;
    TextView songPosition, duration, title, uploader, uploadDate;
    Button ringTone, alarmTone, messageTone, download;
    InterstitialAd mInterstitialAd;
    MediaPlayer mMediaPlayer;
    MainActivity topParent;
    private PlayPauseView playPause;

    /**
     * The tone travels as a Parcelable under the key "obj", which onCreateView reads back, so it
     * survives the fragment being recreated.
     */
    public static AudioPlayer newInstance(Tone obj)
    {
        AudioPlayer audioPlayer = new AudioPlayer();
        Bundle bundle = new Bundle();
        bundle.putParcelable("obj", obj);
        audioPlayer.setArguments(bundle);
        return audioPlayer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the first item of the menu built so far, if there is one; which item that is
        // depends on the host's menu.
        if (menu.size() > 0)
        {
            menu.getItem(0).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.audio_player, container, false);

        tone = getArguments().getParcelable("obj");

        seekbar = (SeekBar) view.findViewById(R.id.seekTo);
        songPosition = (TextView) view.findViewById(R.id.song_position);
        duration = (TextView) view.findViewById(R.id.duration);
        playPause = (PlayPauseView) view.findViewById(R.id.play_pause);
        mAdView = (AdView) view.findViewById(R.id.adView);
        largeAd = (AdView) view.findViewById(R.id.largeAd);
        equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        title = (TextView) view.findViewById(R.id.title);
        uploader = (TextView) view.findViewById(R.id.uploader);
        uploadDate = (TextView) view.findViewById(R.id.upload_date);

        ringTone = (Button) view.findViewById(R.id.setRingtone);
        alarmTone = (Button) view.findViewById(R.id.setAlarm);
        messageTone = (Button) view.findViewById(R.id.setMessage);

        download = (Button) view.findViewById(R.id.download);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MainActivity, because the button handlers use its dialog and
        // hasPermission.
        topParent = (MainActivity) getActivity();

        // loadAd runs before any click listener can fire, so mInterstitialAd is never null inside
        // them; the equalizer stays still until onPrepared animates it.
        loadAd();
        equalizer.stopBars();
        initMediaPlayer();
        initializeSeekBar();

        playPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is toggled first and then read: onPrepared toggles it once when
                // playback starts, so after each click isPlay() true means the player was playing
                // and is now paused.
                playPause.toggle();
                if (playPause.isPlay())
                {
                    mMediaPlayer.pause();
                    equalizer.stopBars();
                }
                else
                {
                    mMediaPlayer.start();
                    equalizer.animateBars();
                }
            }
        });

        title.setSelected(true);

        title.setText(tone.getTitle());
        uploadDate.setText("Uploaded: " + Functions.TimeAgo(tone.getCreated()));
        // Without a user name the uploader label keeps its layout text.
        if (tone.getUser() != null)
        {
            uploader.setText("By: " + tone.getUser());
        }

        ringTone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (topParent.hasPermission(12) && topParent.hasPermission(11))
                {
                    setTone("RingTone");
                    // The interstitial shows only if it has finished loading; otherwise the tone
                    // is still set, just without an ad.
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
            }
        });

        messageTone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (topParent.hasPermission(12) && topParent.hasPermission(11))
                {
                    setTone("MessageTone");
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
            }
        });

        alarmTone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (topParent.hasPermission(12) && topParent.hasPermission(11))
                {
                    setTone("AlarmTone");
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }

            }
        });

        download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Download needs only the check for 11, while setting a tone needs 12 as well.
                if (topParent.hasPermission(11))
                {
                    downloadFile();
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
            }
        });

    }

    private void loadAd()
    {
        // One request object serves the banner, the large banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        largeAd.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getActivity().getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(adRequest);
    }

    private void setTone(final String type)
    {
        // The dialog shows on the UI thread before the worker starts; the worker then writes into
        // Android/data/<package> on external storage and passes the tone type on to
        // Functions.DownloadFile.
        topParent.dialog.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                File sdCard = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName());
                if (!sdCard.exists())
                    sdCard.mkdirs();

                Functions.DownloadFile(getActivity(), tone.getRingtone(), new File(sdCard, toneFileName(tone.getTitle()) + ".mp3").getAbsolutePath(), type);

                // The fragment may have been detached while the download ran, in which case the UI
                // step is skipped.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            topParent.dialog.dismiss();
                            Toast.makeText(getActivity(), "Successfully set " + type, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Makes a title usable as a single file name: slashes and backslashes become underscores, so
     * "Rock/Pop" gives "Rock_Pop", and a null title gives "null".
     */
    private static String toneFileName(String title)
    {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    private void initializeSeekBar()
    {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            int userSelectedPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Remembers the user's latest position so the seek happens only once, when the drag
                // ends, not on every step; the updater's progress is not the user's choice.
                if (fromUser)
                    userSelectedPosition = progress;
                // The label follows both user drags and the updater's setProgress calls.
                songPosition.setText(formatter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Seeks to the last position the user dragged to, in milliseconds, since the bar's
                // max is the duration.
                mMediaPlayer.seekTo(userSelectedPosition);
            }
        });
    }

    /**
     * An existing player is reset so it accepts a new data source; a new one gets this fragment as
     * its prepared, completion and buffering listener.
     */
    public void initMediaPlayer()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.reset();
        }
        else
        {

            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

        }

        // prepare() blocks while the stream loads, so it runs off the main thread; onPrepared
        // starts playback. AsyncTask.execute runs one task at a time, so onDestroy's release waits
        // for it.
        final MediaPlayer player = mMediaPlayer;
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    player.setDataSource(tone.getRingtone());
                    player.prepare();
                }
                catch (Exception e)
                {
                    // On failure onPrepared never runs, so the loading indicator stays and the
                    // play button stays hidden.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Refreshes the time label and seek bar every 100 ms and keeps rescheduling itself until the
     * view is destroyed.
     */
    private Runnable UpdateSongTime = new Runnable()
    {
        @Override
        public void run()
        {
            // mMediaPlayer is null once onDestroy has run, yet the handler still reposts this
            // runnable until it is removed.
            if (mMediaPlayer != null)
            {
                songPosition.setText(formatter(mMediaPlayer.getCurrentPosition()));
                seekbar.setProgress(mMediaPlayer.getCurrentPosition());
            }
            myHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // A player that onDestroy has already handed over for release is not started.
        if (mp != mMediaPlayer)
            return;

        // The updater starts only once the duration is known and the seek bar's max can be set.
        myHandler.postDelayed(UpdateSongTime, 100);

        mp.start();
        duration.setText(formatter(mp.getDuration()));
        seekbar.setMax(mp.getDuration());
        // This toggle puts the button into its playing state, which the click handler relies on.
        playPause.toggle();
        equalizer.animateBars();
        avLoadingIndicatorView.setVisibility(View.GONE);
        playPause.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // Buffering arrives as a percent and is scaled to the bar's millisecond range: with a max
        // of 30000 and 40 percent, the secondary progress is 12000.
        if (percent < seekbar.getMax())
            seekbar.setSecondaryProgress(percent * seekbar.getMax() / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Returns the button to its paused state, so the next click calls start(), which replays a
        // completed player from the beginning.
        playPause.toggle();
        equalizer.stopBars();
    }

    private String formatter(int milliSeconds)
    {
        // Whole minutes, then the seconds left over: 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, shown as "02:05"; 100 minutes or more print three digits.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));

        // mm:ss
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onDestroyView()
    {
        // The updater stops with the view; onPrepared starts it again for a view made anew.
        myHandler.removeCallbacks(UpdateSongTime);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Releases the player on the executor of its preparation, so only after that has returned;
        // later callbacks see null instead of a released player.
        if (mMediaPlayer != null)
        {
            // The local copy lets the task release this player after the field is cleared, so
            // onPrepared and the updater ignore it.
            final MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    player.stop();
                    player.release();
                }
            });
        }
        super.onDestroy();
    }


    private void downloadFile()
    {
        topParent.dialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike setTone, the file goes to the shared Ringtones directory, and an empty
                // type is passed.
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                if (!file.exists())
                {
                    file.mkdirs();
                }
                File destinationFile = new File(file, toneFileName(tone.getTitle()) + ".mp3");

                Functions.DownloadFile(getActivity(), tone.getRingtone(), destinationFile.getAbsolutePath(), "");

                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            topParent.dialog.dismiss();
                            Toast.makeText(getActivity(), "Successfully download", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();

    }
}
