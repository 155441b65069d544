/*
 * Shows the category grid. On first view it asks the server for every category through a
 * background JSONClient request, and categoryListener turns the returned JSON array into Category
 * objects in categoryList, which the adapter displays. ListPopulate then binds the click and
 * pull-to-refresh handlers: a click hands the chosen Category to MainActivity, and a refresh
 * repeats the same request. categoryList belongs to the fragment rather than the view, so a
 * recreated view reuses it without another request.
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
import com.quentindommerc.superlistview.SuperGridview;
import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.R;
import com.xyz.setringtone.adapter.CategoryAdapter;
import com.xyz.setringtone.jsonListener.GetJSONListener;
import com.xyz.setringtone.jsonListener.JSONClient;
import com.xyz.setringtone.model.Category;
import com.xyz.setringtone.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;

public class Categories extends Fragment {

    public SuperGridview mList;
    AVLoadingIndicatorView avi;
    /**
     * Kept on the fragment so it outlives view recreation; the adapter and the click handler both
     * read it.
     */
    ArrayList<Category> categoryList = new ArrayList<>();
    CategoryAdapter adapter;
    MainActivity topParent;

    public static Categories newInstance() {
        return new Categories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.categories_listing, container, false);

        mList = (SuperGridview) fragView.findViewById(R.id.category_list);
        avi = (AVLoadingIndicatorView) fragView.findViewById(R.id.avi);

        loadAd(fragView);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException if the host activity is not a MainActivity; the
        // reference is used later to forward clicks.
        topParent = (MainActivity) getActivity();

        adapter = new CategoryAdapter(categoryList, getActivity());
        mList.setAdapter(adapter);

        // Items already loaded are only rebound; an empty list triggers the request, whose
        // listener calls ListPopulate once data arrives.
        if (categoryList.size() > 0)
            ListPopulate();
        else
            ApiRequest();

    }

    private void loadAd(View fragView) {

        AdView adView = (AdView) fragView.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    public void ApiRequest() {

        // The URL is the category endpoint followed directly by the token. The thread-pool
        // executor lets this run alongside other AsyncTasks instead of queueing behind them on the
        // default serial executor.
        new JSONClient(getActivity(), categoryListener, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getCategoryURL + Config.token);
    }

    GetJSONListener categoryListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("cateListener", "" + jsonFromNet);

            try {
                // Hidden on any response and before parsing, so it disappears even when the body
                // is not valid JSON.
                if (avi.getVisibility() == View.VISIBLE)
                    avi.setVisibility(View.GONE);
                JSONArray jArr = new JSONArray(jsonFromNet);
                if (jArr.length() > 0) {

                    // each response is the full category list, so replace what is shown
                    categoryList.clear();
                    for (int l = 0; l < jArr.length(); l++) {
                        Category cat = new Category();
                        cat.initWithJsonObject(jArr.optJSONObject(l));
                        categoryList.add(cat);
                    }

                    ListPopulate();

                } else {
                    // An empty array leaves a non-empty list untouched and skips ListPopulate, so
                    // a refresh that returns nothing keeps the old categories.
                    if (categoryList.size() == 0) {
                        categoryList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // A body that is not a JSON array throws before the clear, so categoryList keeps
                // its previous contents and the error is only logged.
                e.printStackTrace();
            }
        }
    };

    void ListPopulate() {

        // Called after every successful load and refresh, so the listeners below are set again
        // each time.
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is used directly as an index into categoryList.
                topParent.onCategoryClick(categoryList.get(i));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiRequest();
            }
        });

        // No load-more listener is set here, so the whole category list comes from one request.
        mList.setLoadingMore(false);

        mList.showList();
    }
}
