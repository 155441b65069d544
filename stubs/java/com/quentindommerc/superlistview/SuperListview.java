/* Stand-in for the SuperListView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView with pull-to-refresh, a progress view and load-more support. */
public class SuperListview extends BaseSuperAbsListview {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }
}
