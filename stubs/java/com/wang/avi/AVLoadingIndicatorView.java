/* Stand-in for the AVLoadingIndicatorView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A loading indicator: a plain indeterminate ProgressBar. */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
