/*
 * Shows the trending tones as a paged list. ApiRequest(page) fetches one page in the background,
 * and trendingListener parses the JSON array into Tone objects appended to toneList, marking some
 * as ad items. offset holds the page number and is shared by the first load (0), pull-to-refresh
 * (reset to 0, which makes the listener clear the list first) and load-more (incremented before
 * each request). ListPopulate refreshes the adapter and sets the click, refresh and load-more
 * handlers again after each non-empty or failed response. Clicking a row passes that Tone to
 * MainActivity.
 */
package com.xyz.setringtone.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.R;
import com.xyz.setringtone.adapter.ToneAdapter;
import com.xyz.setringtone.jsonListener.GetJSONListener;
import com.xyz.setringtone.jsonListener.JSONClient;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;

public class Trending extends Fragment {

    public SuperListview mList;
    ToneAdapter adapter;
    ArrayList<Tone> toneList = new ArrayList<>();
    /**
     * Page number of the last request; 0 means the next response replaces toneList instead of
     * extending it.
     */
    int offset = 0;
    MainActivity topParent;

    public static Trending newInstance() {
        return new Trending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.best_listing, container, false);
        mList = (SuperListview) fragView.findViewById(R.id.best_list);
        loadAd(fragView);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topParent = (MainActivity) getActivity();
        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);

        // A retained list is rebound without a request; otherwise the full-list progress shows
        // until the first page arrives.
        if (toneList.size() > 0)
            ListPopulate();
        else {
            mList.showProgress();
            ApiRequest(offset);
        }
    }

    private void loadAd(View fragView) {

        AdView adView = (AdView) fragView.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    public void ApiRequest(int page) {

        // The page number is placed between the endpoint and the token, so page 2 sends the
        // endpoint, then 2, then the token.
        new JSONClient(getActivity(), trendingListener, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getTrendingToneURL + page + Config.token);
    }

    GetJSONListener trendingListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("trending", "" + jsonFromNet);

            try {

                // Cleared before parsing, so a first page or refresh that fails to parse leaves
                // the list empty, and the catch then shows that empty list.
                if (offset == 0)
                    toneList.clear();

                // Runs before parsing so the load-more spinner goes away for every response,
                // failed ones included.
                mList.hideMoreProgress();

                JSONArray jArr = new JSONArray(jsonFromNet);
                if (jArr.length() > 0) {

                    for (int l = 0; l < jArr.length(); l++) {
                        Tone tone = new Tone();
                        tone.initWithJsonObject(jArr.optJSONObject(l));
                        // l is the index within this response, not within toneList. With an empty
                        // list and 30 results, items 5, 10, 15, 20 and 25 are marked; on the next
                        // page the list starts at 30, so items 5 and 10 are marked (sizes 35 and
                        // 40) and item 15 is not, the size then being 45.
                        if (l % 5 == 0 && l != 0 && toneList.size() < 45) {
                            tone.setAd(true);
                        }
                        toneList.add(tone);
                    }
                    ListPopulate();

                } else {
                    // Past the first page an empty array changes nothing and ListPopulate is not
                    // called; at page 0 the list was just cleared, so notifying empties the
                    // display.
                    if (toneList.size() == 0) {
                        toneList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // A failed page is asked again by the next load-more, and the list is bound again
                // so that it can ask.
                if (offset > 0)
                    offset--;
                // For example, if page 3 fails offset goes back to 2, and the next load-more
                // raises it to 3 and asks again.
                ListPopulate();
                e.printStackTrace();
            }
        }
    };

    void ListPopulate() {

        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes toneList directly, ad-marked items included.
                topParent.onAudioClick(toneList.get(i));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes trendingListener clear toneList, so the refreshed first
                // page replaces all loaded pages.
                offset = 0;
                ApiRequest(offset);
            }
        });

        mList.setLoadingMore(false);

        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Incremented before the request, so offset already names the page in flight when
                // its response is handled.
                offset++;
                ApiRequest(offset);
            }
        }, toneList.size());
    }
}
