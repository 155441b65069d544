/* Stand-in for the SuperListView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.quentindommerc.superlistview;

public interface OnMoreListener {

    void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
