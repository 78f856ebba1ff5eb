/*
 * Builds a full-screen intro made of three swipeable pages. Each page layout is inflated into a
 * list, and the list is handed to a ViewPager adapter. Only the last page gets a click handler,
 * which opens LoginActivity.
 */
package com.bellebex.youyi.ui.fragment.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FirstStartAppFragment extends BaseFragment {
    private ViewPager viewPager;

    /**
     * The order of this array sets the page order. The click wiring below targets index 2, so
     * adding or reordering pages changes which page carries the login button.
     */
    private int[] layoutIds = new int[]{
            R.layout.bott_page_1,
            R.layout.bott_page_2,
            R.layout.bott_page_3,
    };
    private List<View> pages;
    private ViewPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The fullscreen flag is set on the host activity's whole window, not just on this
        // fragment's view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pages = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_first_start_app, container, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < layoutIds.length; i++) {
            // Each page is inflated with no parent, so it gets its layout params only when the
            // pager adds it.
            View pageView = LayoutInflater.from(getActivity()).inflate(layoutIds[i], null);
            // Index 2 is the last of the three pages, and only that page has the view with id liji
            // wired here.
            if (i == 2) {
                pageView.findViewById(R.id.liji).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click can arrive after the fragment has detached, when getActivity()
                        // returns null, so no activity is started then.
                        if (getActivity() != null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                });
            }


            pages.add(pageView);

        }
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        return view;
    }

}
