/* Stand-in for the SuperListView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A two-column GridView with pull-to-refresh, a progress view and load-more support. */
public class SuperGridview extends BaseSuperAbsListview {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs, createGrid(context));
    }

    private static GridView createGrid(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(2);
        return grid;
    }
}
