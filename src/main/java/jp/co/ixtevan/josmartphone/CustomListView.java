/*
 * A ListView that loads more items on demand. When it over-scrolls and more items remain, it saves
 * the scroll position on the owning VideoListActivity, shows a spinner that times out, and starts
 * a background request. Horizontal overscroll is blocked and vertical overscroll is capped by
 * maxScrollY.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.dialog.RecordingListDisableTask;
import app.dialog.RecordingListRequestTask;

public class CustomListView extends ListView {
    public interface OverScrollListener {
    }

    /**
     * Stays 0 until setMaxScrollY is called, which allows no vertical overscroll distance.
     */
    public int maxScrollY = 0;
    public CustomListView.OverScrollListener onOverScrolledListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onOverScrolledListener != null) {
            // The listener is cast to VideoListActivity.ScrollListener, so any other
            // OverScrollListener implementation throws ClassCastException here.
            VideoListActivity.ScrollListener scrollListener = ((VideoListActivity.ScrollListener) onOverScrolledListener);

            // リストビューの一番下まで来たら
            scrollListener.activity.listScrollY = scrollY;
            // A load happens only when the list is scrolled past its first item and holds fewer
            // items than totalItems.
            if (scrollListener.activity.firstVisibleItem > 0 && scrollListener.activity.items.size() < scrollListener.activity.totalItems) {
                scrollListener.activity.savedPosition = scrollListener.listView.getFirstVisiblePosition();
                // The offset is the first child's top minus scrollY; for example, a top of -40
                // with scrollY 30 gives -70. getChildAt(0) needs at least one visible child.
                scrollListener.activity.savedOffset = scrollListener.listView.getChildAt(0).getTop() - scrollListener.activity.listScrollY;
                int timeout = 5000;
                // The spinner is shown on every qualifying event, but isFetching lets only one
                // request thread start. Nothing here resets it, so the next load waits until other
                // code clears it.
                scrollListener.activity.loadingHelper.showSpinner(scrollListener.activity.getSupportFragmentManager(), new RecordingListDisableTask(scrollListener.activity, timeout), timeout);
                if (!scrollListener.activity.isFetching) {
                    scrollListener.activity.isFetching = true;
                    Thread rqt = new Thread(new RecordingListRequestTask(scrollListener.activity));
                    rqt.start();
                }
            }
        }
    }

    // 横方向のオーバースクロールを無効にし、縦方向は maxScrollY までに制限する
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, this.maxScrollY, isTouchEvent);
    }

    public void setOnOverScrolledListener(CustomListView.OverScrollListener listener) {
        this.onOverScrolledListener = listener;
    }


    public void setMaxScrollY(int max) {
        this.maxScrollY = max;
    }
}
