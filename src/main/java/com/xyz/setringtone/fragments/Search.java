/*
 * Shows the ringtones that match a search query, page by page. newInstance stores the query in the
 * fragment's arguments, and onCreateView reads it back. onViewCreated binds a ToneAdapter over
 * toneList and calls ApiRequest when the list is empty. A single searchListener parses every
 * reply: it clears the list when page is 0, appends the tones, and binds the listeners again
 * through ListPopulate. Refresh sets page back to 0, and each load more adds one.
 */
package com.xyz.setringtone.fragments;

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

public class Search extends Fragment {
    MainActivity topParent;
    ToneAdapter adapter;
    public SuperListview mList;
    /**
     * Kept across rebuilt views, so onViewCreated can show it again without a request.
     */
    ArrayList<Tone> toneList = new ArrayList<>();
    /**
     * Page index placed in the search URL: 0 for the first load and after a refresh.
     */
    int page = 0;
    String query ="";
    public Search() {
        // Required empty public constructor
    }


    public static Search newInstance(String query) {
        Search myFragment = new Search();

        Bundle args = new Bundle();
        args.putString("query", query);
        myFragment.setArguments(args);

        return myFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.search_listing, container, false);
        mList = (SuperListview) view.findViewById(R.id.search_list);

        // Needs the arguments set by newInstance; without them getArguments() returns null here.
        query = this.getArguments().getString("query");
        loadAd(view);
        return view;
    }


    private void loadAd(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);


        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequest();
        }

    }


    /**
     * One listener serves every request. It reads page when the reply arrives, not when the
     * request was sent.
     */
    GetJSONListener searchListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(final String jsonFromNet) {
            Log.i("searchListener", "" + jsonFromNet);
            try {
                // The list is cleared on the reply rather than in onRefresh, so the old results
                // stay on screen while a refresh is loading.
                if (page == 0) {
                    toneList.clear();
                }
                mList.hideMoreProgress();
                JSONArray mJSONArray = new JSONArray(jsonFromNet);
                if (mJSONArray.length() > 0) {
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        final Tone tone = new Tone();
                        tone.initWithJsonObject(mJSONArray.optJSONObject(i));

                        // Same ad marking as the other lists: indices 5, 10, 15 of each page,
                        // while the list holds fewer than 45 tones.
                        if (i % 5 == 0 && i != 0) {
                            if (toneList.size() < 45) {
                                tone.setAd(true);
                            }

                        }

                        toneList.add(tone);


                    }
                    ListPopulate();
                } else if (toneList.size() == 0) {
                    toneList.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                // A failed page is asked again by the next load more, and the list is bound again
                // so that it can ask.
                if (page > 0)
                    page -= 1;
                // For example, if page 2 fails, page drops back to 1, and the next load more asks
                // for page 2 again.
                ListPopulate();
                ex.printStackTrace();
            }
        }
    };


    /**
     * Builds the URL as getDeeplinkToneURL + query + "/" + page + token, with the query appended
     * exactly as it was given.
     */
    public void ApiRequest() {
        new JSONClient(getActivity(), searchListener, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getDeeplinkToneURL + query+"/" + page + Config.token);
    }

    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                topParent.onAudioClick(toneList.get(i));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page is reset here; the listener clears the list when the reply
                // arrives, because page is then 0.
                page = 0;
                ApiRequest();
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The page is increased before the request; a failed request rolls it back.
                page += 1;
                ApiRequest();
            }
        }, toneList.size());
    }


}
