/*
 * Adds load-more to a swipe-to-refresh layout. The first ListView child is found lazily and made
 * to report its scrolling here, and each scroll state change or user-driven scroll checks whether
 * the last row is visible. If so, and no load or refresh is running, the footer is attached and
 * the load listener is called. The screen calls setLoading(false) when its data has arrived, which
 * detaches the footer and allows the next load.
 */
package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;

/**
 * Pull-to-refresh layout around a ListView that also loads more: when the user scrolls the list
 * to its last row, the footer (listview_footer) is attached and the load listener is called;
 * setLoading(false) takes the footer off again.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Null until listView() finds a ListView among the direct children; onLayout looks it up, so
     * it is set once the layout has been laid out.
     */
    private ListView listView;
    private final View footerView;
    private final TextView footerText;
    private OnLoadListener loadListener;
    /**
     * Set on reaching the end and cleared by the screen; while true, loadAtEnd does nothing, so
     * repeated onScroll calls at the last row start one load.
     */
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        // Depth-first search for the first TextView in the footer; if there is none this is null
        // and setListViewFooterText does nothing.
        footerText = findText(footerView);
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The ListView child, found on first use; it reports its scrolling to this layout. */
    private ListView listView() {
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                    break;
                }
            }
        }
        return listView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Looking the list up here registers the scroll listener before the user can scroll.
        listView();
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        ListView list = listView();
        if (list == null) {
            return;
        }
        if (loading) {
            // The false marks the footer row as not selectable, so it ignores taps.
            list.addFooterView(footerView, null, false);
        } else {
            list.removeFooterView(footerView);
        }
    }

    public void setListViewFooterText(String text) {
        if (footerText != null) {
            footerText.setText(text);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadAtEnd();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the user's own scrolling loads; layout passes that end on the last row do not.
        if (scrollState != SCROLL_STATE_IDLE) {
            loadAtEnd();
        }
    }

    private void loadAtEnd() {
        // Also skipped while a pull-to-refresh runs or the list is empty, where the last visible
        // position and count - 1 are both -1 and would match.
        if (loadListener == null || loading || isRefreshing() || listView.getCount() == 0) {
            return;
        }
        // With 20 rows, loading starts once row 19, the last, is on screen.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            setLoading(true);
            loadListener.onLoad();
        }
    }
}
