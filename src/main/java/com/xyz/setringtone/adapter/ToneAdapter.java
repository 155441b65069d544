/*
 * Binds a list of Tone entries to list rows of two kinds: entries flagged as ads become native ad
 * rows, and the rest show a tone's title, uploader, download count and category. An ad row starts
 * an ad load the first time its entry is bound and keeps the loaded ad in a static map keyed by
 * entry, so later bindings refill the view without a new request. Both kinds share a slide-up
 * animation governed by lastPosition.
 */
package com.xyz.setringtone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.xyz.setringtone.R;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Functions;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ToneAdapter extends BaseAdapter
{

    public ArrayList<Tone> data;
    Activity activity;
    /**
     * Written by getItemViewType on each call, so it only holds the last computed type.
     */
    int type;
    private LayoutInflater inflater = null;
    private int lastPosition = -1;
    /**
     * Loaded native ads by their ad entry, so a redrawn row, or a new adapter on the same entries,
     * shows the entry's ad again.
     */
    private static final WeakHashMap<Tone, UnifiedNativeAd> nativeAds = new WeakHashMap<>();

    /**
     * View type ids must lie between 0 and getViewTypeCount() minus one, so these two values fit
     * the count of 2.
     */
    private static final int TYPE_AD = 0;
    private static final int TYPE_TONE = 1;


    public ToneAdapter(ArrayList<Tone> toneArrayList, Activity activity)
    {
        data = toneArrayList;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getItemViewType(int position)
    {


        if (data.get(position).isAd())
        {
            type = TYPE_AD;
        }
        else
        {
            type = TYPE_TONE;
        }
        return type;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        int type = getItemViewType(position);
        View row;
        switch (type)
        {
            case TYPE_AD:

                // Because getItemViewType separates ads from tones, the list only hands back a
                // convertView inflated for the same type.
                if (convertView == null)
                {
                    row = inflater.inflate(R.layout.native_ad, null);
                }
                else
                {
                    row = convertView;
                }


                // An ad row requests an ad only once; marking the entry loaded stops a new request
                // each time the row is rebound. The row's view is tagged with the entry it shows.
                final UnifiedNativeAdView adView = (UnifiedNativeAdView) row.findViewById(R.id.unified_ad);
                final Tone entry = data.get(position);
                adView.setTag(entry);
                if (!entry.isLoaded())
                {
                    // The ad unit comes from the native_id string resource; the listener runs when
                    // the ad arrives, which may be after the row has been rebound to another
                    // entry.
                    AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.native_id));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
                    {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
                        {
                            // The ad is kept for its entry, and fills the view only while that
                            // view still shows the entry.
                            nativeAds.put(entry, unifiedNativeAd);
                            if (adView.getTag() == entry)
                                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        }
                    });

                    builder.build().loadAd(new AdRequest.Builder().build());

                    // Set as soon as the request is sent, before any ad arrives; a rebind in that
                    // gap finds no ad in the map and leaves the view as it is until the listener
                    // fills it.
                    entry.setLoaded(true);
                }
                else if (nativeAds.containsKey(entry))
                {
                    // Reached for an entry that was already requested and whose ad has arrived.
                    populateUnifiedNativeAdView(nativeAds.get(entry), adView);
                }

                break;

            case TYPE_TONE:

                if (convertView == null)
                {
                    row = inflater.inflate(R.layout.list_tone_item, null);
                }
                else
                {
                    row = convertView;
                }

                // The title must be non-empty, since substring(0, 1) fails on an empty string;
                // only the first character is upper-cased, so "rain drop" becomes "Rain drop".
                String txt = data.get(position).getTitle();
                String cap = txt.substring(0, 1).toUpperCase() + txt.substring(1);
                // An empty user name is shown as "No Name"; getUser is called unconditionally, so
                // it has to be non-null.
                String uploader = data.get(position).getUser().length() > 0 ? data.get(position).getUser() : "No Name";

                ((TextView) row.findViewById(R.id.audio_title)).setText(cap);
                ((TextView) row.findViewById(R.id.audio_uploader_name)).setText(uploader);
                ((TextView) row.findViewById(R.id.downloads)).setText(Functions.DecimalFormat(data.get(position).getDownloads()));
                ((TextView) row.findViewById(R.id.category)).setText(data.get(position).getCategoryName());

                break;

            default:
                row = convertView;
                break;
        }

        // Only a recycled convertView is animated, and a freshly inflated row is returned without
        // animation. Here lastPosition always becomes the current position, so scrolling back from
        // 9 to 8 sets it to 8 and a later row at 9 animates again.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            if (convertView != null) convertView.startAnimation(animation);
            lastPosition = position;
        }
        else
        {
            lastPosition = position;
        }
        return row;
    }


    /**
     * Registers the headline, body, icon and advertiser views with the ad view, fills them from
     * the ad, and only then attaches the ad.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // Icon and advertiser may be missing, so check before displaying them.
        if (nativeAd.getIcon() == null)
        {
            // A missing icon collapses its view with GONE, while a missing advertiser below uses
            // INVISIBLE, which keeps its space.
            adView.getIconView().setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            // Visibility is reset because a reused ad view may have hidden the icon for an earlier
            // ad.
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
        {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Hands the populated view over to the Google Mobile Ads SDK.
        adView.setNativeAd(nativeAd);

    }

}
