/*
 * Shows a web page in a WebView and loads the URL from the fragment's "url" argument once the
 * activity has been created. myWebClient shows a loading indicator when each page starts, hides it
 * when the page finishes, and keeps every link inside the same WebView. While this fragment is
 * shown, the first options menu item is hidden.
 */
package com.xyz.setringtone.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.setringtone.MainActivity;
import com.xyz.setringtone.R;

public class WebBrowser extends Fragment {
    private final static String TAG = "WebBrowser";
    WebView myWebView;
    AVLoadingIndicatorView loading;
    MainActivity parent;

    public WebBrowser() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.web_browser, container, false);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The views are found here through getView(), which is the view returned from
            // onCreateView. The fragment needs arguments that hold a "url" string.
            myWebView = (WebView) getView().findViewById(R.id.myWebView);
            loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
            parent = (MainActivity) getActivity();
            // The client is set before loadUrl, so the first page also shows and hides the
            // indicator.
            myWebView.setWebViewClient(new myWebClient());
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.loadUrl(this.getArguments().getString("url"));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);

            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            loading.setVisibility(View.GONE);
        }

    }

}
