/*
 * Lists the tones of the category named in the fragment's arguments, appends more pages on scroll,
 * and reloads on pull-to-refresh. newInstance stores the category id, and onCreateView reads it
 * back. onViewCreated binds a ToneAdapter over toneList and asks for the first page when the list
 * is empty. Each reply is appended to toneList, after which ListPopulate binds the click, refresh
 * and load-more listeners again; offset is the page index those handlers share. While it is shown,
 * the first item of the options menu is hidden.
 */
package com.xyz.setringtone.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class VideosByCategory extends Fragment {
    MainActivity topParent;
    ToneAdapter adapter;
    public SuperListview mList;
    ArrayList<Tone> toneList = new ArrayList<>();

    /**
     * Page index in the URL: 0 at first and after a refresh, one more for each load more.
     */
    int offset = 0;
    String categoryId = "";

    public static VideosByCategory newInstance(String id) {
        VideosByCategory myFragment = new VideosByCategory();

        Bundle args = new Bundle();
        args.putString("categoryId", id);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The size check avoids calling getItem(0) on an empty menu.
        if (menu.size() > 0)
            menu.getItem(0).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.videosbycategory, container, false);
        mList = (SuperListview) view.findViewById(R.id.video_list);

        // Needs the arguments set by newInstance; without them getArguments() returns null.
        categoryId = this.getArguments().getString("categoryId");
        loadAd(view);
        return view;
    }


    private void loadAd(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);


        // Tones still held from an earlier view are shown again without a request.
        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequestForRingTone(offset);
        }

    }


    /**
     * Requests one page from getToneByCategoryURL + categoryId + "/latest/" + offset + token. The
     * parameter shadows the field, so the catch block writes the field through
     * VideosByCategory.this.
     */
    public void ApiRequestForRingTone(int offset) {
        new JSONClient(getActivity(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.i("VideosByCategory", "" + jsonFromNet);

                try {
                    mList.hideMoreProgress();
                    JSONArray mJSONArray = new JSONArray(jsonFromNet);
                    if (mJSONArray.length() > 0) {
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            final Tone tone = new Tone();
                            tone.initWithJsonObject(mJSONArray.optJSONObject(i));

                            // Marks indices 5, 10, 15 and so on of each page as ads, but only
                            // while fewer than 45 tones are already listed.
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
                    // A failed page is asked again by the next load more, and the list is bound
                    // again so that it can ask.
                    if (offset > 0)
                        VideosByCategory.this.offset = offset - 1;
                    // For example, if offset 2 fails, the field becomes 1, and the next load more
                    // asks for offset 2 again.
                    ListPopulate();
                    ex.printStackTrace();
                }

            }
        }, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getToneByCategoryURL + categoryId + "/latest/" + offset + Config.token);
    }

    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The clicked position indexes toneList, the list behind the adapter.
                topParent.onAudioClick(toneList.get(i));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before the request, and the adapter told, so the list is empty while it
                // loads.
                toneList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                ApiRequestForRingTone(offset);
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The offset advances before the request; a failed request rolls it back.
                offset += 1;
                ApiRequestForRingTone(offset);
            }
        }, toneList.size());
    }


}
