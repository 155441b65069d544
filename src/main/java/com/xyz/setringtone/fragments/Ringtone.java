/*
 * Lists the ringtones of one category chosen from a spinner, appends further pages as the user
 * scrolls, and reloads on pull-to-refresh. On the first view it fetches the categories, takes the
 * first one as categoryId, requests its tones at offset 0 and fills the spinner. Choosing a
 * different category clears the list and requests offset 0 for the new one. Each reply is appended
 * to toneList, which is the list the ToneAdapter shows, and ListPopulate then binds the click,
 * refresh and load-more listeners again. categoryId and offset are shared by the spinner, refresh
 * and load-more handlers, and a reply for a category that is no longer shown is dropped.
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
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.R;
import com.xyz.setringtone.adapter.SpinnerAdapter;
import com.xyz.setringtone.adapter.ToneAdapter;
import com.xyz.setringtone.jsonListener.GetJSONListener;
import com.xyz.setringtone.jsonListener.JSONClient;
import com.xyz.setringtone.model.Category;
import com.xyz.setringtone.model.Tone;
import com.xyz.setringtone.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;

public class Ringtone extends Fragment {
    /**
     * Assigned in onViewCreated; each clicked tone is passed to its onAudioClick.
     */
    MainActivity topParent;
    ToneAdapter adapter;
    public SuperListview mList;
    /**
     * A field of the fragment, so it outlives a view that is rebuilt; onViewCreated reuses its
     * contents rather than fetching again.
     */
    ArrayList<Tone> toneList = new ArrayList<>();
    ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * The category shown: the first one once the categories arrive, then the one the user picks;
     * refresh and load more send this value.
     */
    String categoryId = "0";
    Spinner categorySpinner;
    /**
     * Stays false until the spinner's first onItemSelected call, and true from then on.
     */
    boolean firstSelectionSkipped = false;
    /**
     * Page index placed in the tone URL. It is reset to 0 on refresh and on a category change, and
     * goes up by one for each load more.
     */
    int offset = 0;


    public Ringtone() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ringtone_listing, container, false);
        mList = (SuperListview) view.findViewById(R.id.ringtone_list);
        // Keeps the previous view's spinner, if there was one, before the field is pointed at the
        // new spinner.
        Spinner shown = categorySpinner;
        categorySpinner = (Spinner) view.findViewById(R.id.category_spinner);
        // A view made again from the back stack takes the categories, the chosen one and the
        // listener from the spinner it replaces.
        if (shown != null && shown.getAdapter() != null) {
            categorySpinner.setAdapter(shown.getAdapter());
            categorySpinner.setSelection(shown.getSelectedItemPosition());
            categorySpinner.setOnItemSelectedListener(shown.getOnItemSelectedListener());
        }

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


        // A list that is already filled is bound again with no new request; only an empty list
        // shows progress and starts from the categories.
        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequestForCategory();
        }

    }


    /**
     * Fetches the category list asynchronously. On reply it appends each category to categoryList,
     * starts the tone request for the first category and fills the spinner. A parse failure is
     * printed, and the spinner is then left without an adapter.
     */
    public void ApiRequestForCategory() {

        new JSONClient(getActivity(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(final String jsonFromNet) {
                Log.i("categoryListener", "" + jsonFromNet);
                try {
                    JSONArray mJSONArray = new JSONArray(jsonFromNet);
                    // An empty array leaves the spinner without an adapter, and no tones are
                    // requested.
                    if (mJSONArray.length() > 0) {
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            Category category = new Category();
                            category.initWithJsonObject(mJSONArray.optJSONObject(i));
                            categoryList.add(category);
                        }
                        // Loads the first category's tones before the spinner exists and makes it
                        // the category shown; the flag stops the spinner's first selection from
                        // asking again.
                        categoryId = categoryList.get(0).getId() + "";
                        ApiRequestForRingTone(categoryId, offset);

                        SpinnerAdapter sAdapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
                        categorySpinner.setAdapter(sAdapter);
                        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The category already shown, which a spinner made again announces,
                                // is not asked for again.
                                if (firstSelectionSkipped && !categoryId.equals(categoryList.get(position).getId() + "")) {
                                    toneList.clear();
                                    mList.showProgress();
                                    categoryId = categoryList.get(position).getId() + "";
                                    offset = 0;
                                    ApiRequestForRingTone(categoryId, offset);
                                }
                                // The flag is set after the check, so only the spinner's very
                                // first call is skipped, whatever position it reports.
                                firstSelectionSkipped = true;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getCategoryURL + Config.token);
    }

    /**
     * Requests one page of tones from getToneByCategoryURL + id + "/latest/" + offset + token. The
     * offset parameter shadows the field, which is why the catch block writes the field through
     * Ringtone.this.
     */
    public void ApiRequestForRingTone(final String id, int offset) {
        new JSONClient(getActivity(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.i("ApiRequestForRingTone", "" + jsonFromNet);
                // A late answer for a category no longer shown is dropped.
                if (!id.equals(categoryId))
                    return;
                try {
                    mList.hideMoreProgress();
                    JSONArray mJSONArray = new JSONArray(jsonFromNet);
                    if (mJSONArray.length() > 0) {
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            final Tone tone = new Tone();
                            tone.initWithJsonObject(mJSONArray.optJSONObject(i));

                            // Marks every fifth tone of a page (indices 5, 10, 15, and so on) as
                            // an ad, but only while the list holds fewer than 45 tones before this
                            // one is added. For example, a page of 12 tones added to an empty list
                            // marks indices 5 and 10.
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
                        Ringtone.this.offset = offset - 1;
                    // For example, if the request for offset 3 fails, the field becomes 2, and the
                    // next load more adds one and asks for offset 3 again.
                    ListPopulate();
                    ex.printStackTrace();
                }

            }
        }, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getToneByCategoryURL+ id+ "/latest/"+ offset + Config.token);
    }

    /**
     * Notifies the adapter and binds the click, refresh and load-more listeners again. It runs
     * after each loaded page, after a failed page, and when a rebuilt view finds tones already
     * held. The load-more setup receives the current tone count each time.
     */
    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Uses the clicked position as an index into toneList, the same list the adapter
                // shows.
                topParent.onAudioClick(toneList.get(i));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and resets the offset before the request, so the refreshed
                // category starts again at its first page.
                toneList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                ApiRequestForRingTone(categoryId, offset);
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The offset advances before the request; if the request fails, the catch in
                // ApiRequestForRingTone rolls it back.
                offset += 1;
                ApiRequestForRingTone(categoryId, offset);
            }
        }, toneList.size());
    }


}
