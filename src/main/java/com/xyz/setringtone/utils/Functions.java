/*
 * Stateless static helpers shared by the screens. The download path streams a URL to a local file
 * and, only when the whole body arrives, hands the file to setNotification, which registers it
 * with the media store and makes it the default ringtone, notification, or alarm sound. The
 * remaining helpers turn timestamps into relative "ago" text, format counts, open a share chooser,
 * show or hide the soft keyboard, and strip HTML to plain text. A single touch listener instance
 * is shared, so it holds no per-view state.
 */
package com.xyz.setringtone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xyz.setringtone.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

public class Functions {

    /**
     * One shared listener for every row, so each view gets the pressed colour on touch-down and
     * white again on release or cancel.
     */
    public static View.OnTouchListener onLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    v.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so click listeners on the same view
            // still fire.
            return false;
        }
    };

    /**
     * Returns true only after the file is fully written and setNotification has run; any I/O error
     * or short body returns false before setNotification is reached.
     */
    public static boolean DownloadFile(Context context,String fileUrl, String strPath,String type) {

        try {

            URL url = new URL(fileUrl);
            URLConnection c = url.openConnection();
            // getContentLength gives -1 when the server sends no length, which switches the loop
            // below to reading until end of stream.
            int fileSize = c.getContentLength();


            // The body is read from the same connection that gave the length.
            DataInputStream stream = new DataInputStream(c.getInputStream());
            long total = 0;
            try {
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(strPath));
                try {
                    byte buffer[] = new byte[8192];
                    int read;
                    // With a known length, each read asks for no more than what remains: for 10000
                    // bytes, the first read asks for 8192 and the second for min(8192, 1808) =
                    // 1808, after which total equals fileSize and the loop stops.
                    while ((fileSize < 0 || total < fileSize)
                            && (read = stream.read(buffer, 0, fileSize < 0 ? buffer.length
                                    : (int) Math.min(buffer.length, fileSize - total))) != -1) {
                        fos.write(buffer, 0, read);
                        total += read;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                stream.close();
            }
            // A stream that ends before the announced length counts as a failed download.
            if (fileSize >= 0 && total < fileSize) {
                return false;
            }


        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        // Runs only on the success path, so the media store never receives a file from a download
        // that threw or came up short.
        setNotification(strPath,context,type);
        return true;

    }

    /**
     * type is matched case-insensitively against RingTone, MessageTone and AlarmTone, and it sets
     * both the media-store flags and the RingtoneManager slot; every exception is printed and
     * swallowed, so a caller such as DownloadFile still reports success.
     */
    public static void setNotification(String filePath, Context context,String type){
        try {
            File file = new File(filePath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST,  context.getString(R.string.app_name));
            int ringType=0;
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            if(type.equalsIgnoreCase("RingTone")) {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                ringType=RingtoneManager.TYPE_RINGTONE;
            }else if(type.equalsIgnoreCase("MessageTone"))
            {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                ringType=RingtoneManager.TYPE_NOTIFICATION;
            }
            else if(type.equalsIgnoreCase("AlarmTone"))
            {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                ringType=RingtoneManager.TYPE_ALARM;
            }
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            // Deleting any row already holding this path before inserting keeps repeated downloads
            // to the same file from leaving duplicate media entries.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri newUri = context.getContentResolver().insert(uri, values);

            // Setting a system default sound needs the WRITE_SETTINGS permission; a refusal
            // surfaces as an exception caught below.
            RingtoneManager.setActualDefaultRingtoneUri(context,ringType,newUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects date as yyyy-MM-dd HH:mm:ss in local time; an unparsable input leaves then null, the
     * subtraction throws, and the outer catch returns an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String TimeAgo(String date)
    {
        try {
            // Formatting now and parsing it back drops milliseconds, so both times are compared at
            // whole-second precision in the same pattern.
            String dateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
            Date then = null;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = null;
            try {
                then = df.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                now = df.parse(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long diffInSeconds = (now.getTime() - then.getTime()) / 1000;
            if (diffInSeconds < 60) {
                int sec = (int) diffInSeconds;
                if (sec == 1) {
                    return sec + " sec ago";
                }
                return sec + " secs ago";
            }
            // Example: 7200 seconds misses the first two ranges and falls into the hour range as
            // 7200 / 3600 = 2, giving "2 hrs ago".
            if (diffInSeconds >= 60 && diffInSeconds < 3600) {
                int min = (int) diffInSeconds / 60;
                if (min == 1) {
                    return min + " min ago";
                }
                return min + " mins ago";
            }
            if (diffInSeconds >= 3600 && diffInSeconds < 86400) {
                int hours = (int) diffInSeconds / 3600;
                if (hours == 1) {
                    return hours + " hr ago";
                }
                return hours + " hrs ago";
            }
            if (diffInSeconds >= 86400 && diffInSeconds < 2592000) {
                int days = (int) diffInSeconds / 86400;
                if (days == 1) {
                    return days + " day ago";
                }
                return days + " days ago";
            }
            // A month counts as 30 days, a year as 12 such months
            if (diffInSeconds >= 2592000 && diffInSeconds < 31104000) {
                // Example: 5184000 seconds is 60 days, so 5184000 / 2592000 gives "2 months ago".
                int month = (int) (diffInSeconds / 2592000);
                if (month == 1) {
                    return month + " month ago";
                }
                return month + " months ago";
            }
            // Anything from 31104000 seconds (360 days) upward is reported in whole years.
            int years = (int) (diffInSeconds / 31104000);
            if (years == 1) {
                return years + " year ago";
            }
            return years + " years ago";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * DecimalFormat uses only the grouping interval between the last separator and the end, so
     * 1234567 formats as "1,234,567"; the separator character follows the default locale.
     */
    public static String DecimalFormat(int downloads)
    {
        DecimalFormat myFormatter = new DecimalFormat("#,##,###");

        return myFormatter.format(downloads);
    }
    /**
     * The URL is sent as plain text through a system chooser titled with the share_via string.
     */
    public static void shareUrl(Activity activity,String url)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_via)));

    }
    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is showing hides
     * it.
     */
    public static void OpenSoftKeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    /**
     * context must be an Activity, because the window token comes from its decor view; any other
     * Context makes the cast throw.
     */
    public static void HideSoftKeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides without toggling, so a keyboard that is already hidden stays hidden.
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Jsoup parses the markup and returns only the visible text, with entities decoded and
     * whitespace collapsed.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }
}
