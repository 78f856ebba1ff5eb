package com.pelritra.library.widget.mzbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelritra.library.widget.mzbanner.a.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a pager of pages made by holders from a holder creator. A click on a page goes to the
 * page-click listener with the page's position; with looping on, the pages repeat endlessly.
 */
public class MZBannerView extends RelativeLayout {

    /** Page click: the page's view and its position in the data. */
    public interface a_2 {
        void a(View view, int position);
    }

    /** Repeats of the pages offered when looping. */
    private static final int LOOP_REPEATS = 500;

    private final CustomViewPager pager;
    private boolean canLoop = true;
    private a_2 pageClickListener;

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new CustomViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setBannerPageClickListener(a_2 listener) {
        this.pageClickListener = listener;
    }

    /**
     * Shows one page per item, each made and filled by a holder from the creator. The last
     * argument is not used by this banner.
     */
    public <T, VH extends b_2<T>> void a(List<T> data, com.pelritra.library.widget.mzbanner.a.a_2<VH> creator, boolean unused) {
        final List<T> items = new ArrayList<>(data);
        final com.pelritra.library.widget.mzbanner.a.a_2<VH> holderCreator = creator;
        final boolean loop = canLoop && items.size() > 1;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loop ? items.size() * LOOP_REPEATS : items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final int index = position % items.size();
                VH holder = holderCreator.a();
                View page = holder.a(getContext());
                holder.a(getContext(), index, items.get(index));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageClickListener != null) {
                            pageClickListener.a(v, index);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Looping starts in the middle, so the user can go either way.
        pager.setCurrentItem(loop ? items.size() * (LOOP_REPEATS / 2) : 0, false);
    }
}
