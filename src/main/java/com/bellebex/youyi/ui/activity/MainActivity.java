/*
 * Shows one top-level page at a time under a tab bar built from TITLES: select hides the shown
 * fragment and shows or lazily adds the chosen one in a single transaction, while tabs 1 to 5
 * start PageActivity with their index instead. TITLES, pages, tabs and page(int) all share one
 * index. A deferred upgrade carried in the starting intent is offered once the screen is built.
 */
package com.bellebex.youyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.ui.activity.nfc.NfcTypeInFragment;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;
import com.bellebex.youyi.ui.fragment.main.MineFragment;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_Parent;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_mf69;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_wechat;
import com.bellebex.youyi.ui.fragment.main.wallet.PayFragment;
import com.bellebex.youyi.ui.fragment.main.wallet.ReceivablesFragment;

/**
 * The screen after login: the top-level pages as tabs, one shown and the others hidden; the collect
 * and pay pages, which close their screen after a result, open on a PageActivity of their own. An
 * upgrade that login deferred ("isServiceUpdate") is offered here.
 */
public class MainActivity extends BaseActivity {

    private static final String[] TITLES = {"首页", "收款", "付款", "聚合码", "微信收款", "POS报备", "碰一碰", "我的"};

    /**
     * Stays null until select first shows that index; entries 1 to 5 are never filled here, since
     * those tabs start PageActivity instead.
     */
    private final Fragment[] pages = new Fragment[TITLES.length];
    private final TextView[] tabs = new TextView[TITLES.length];
    /**
     * -1 means nothing is shown yet, so the first select hides nothing; every create, including
     * one after a recreation, starts here again.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout tabBar = findViewById(R.id.main_tabs);
        for (int i = 0; i < TITLES.length; i++) {
            final int index = i;
            tabs[i] = new TextView(this);
            tabs[i].setText(TITLES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tab 2 ("付款") starts PageActivity with page=2, while tabs 6 and 7
                    // switch the page in place.
                    if (index >= 1 && index <= 5) {
                        startActivity(new Intent(MainActivity.this, PageActivity.class).putExtra("page", index));
                    } else {
                        select(index);
                    }
                }
            });
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The fragment manager brings the added fragments back, but pages is a new, empty array;
        // each fragment is found by the tag select gave it and hidden, so select(0) shows the
        // restored home page instead of adding a second copy.
        if (savedInstanceState != null) {
            FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < TITLES.length; i++) {
                pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
                if (pages[i] != null) {
                    restore.hide(pages[i]);
                }
            }
            restore.commit();
        }
        select(0);
        // The 聚合码 page, held here unseen, loads the settlement card, the location,
        // the limits and the IP from the start and again on each return, for the 微信收款 and POS报备 pages.
        if (savedInstanceState == null) {
            // Added with a tag and no container, so it takes no place in the layout; the manager
            // restores it after a recreation, hence it is added only on a first create.
            getSupportFragmentManager().beginTransaction().add(page(3), "juhe").commit();
        }
        if (getIntent().getBooleanExtra("isServiceUpdate", false)) {
            ApkDownloadTask task = new ApkDownloadTask(getIntent().getStringExtra("download_url"));
            task.setFilePath(AppPaths.apkDir + getIntent().getStringExtra("name") + ".apk");
            task.setDescription(getIntent().getStringExtra("version_desc"));
            task.setVersion(getIntent().getStringExtra("version_no"));
            // The upgrade file is AppPaths.apkDir plus the "name" extra plus ".apk"; the last flag
            // is true when the device is not on Wi‑Fi.
            DialogUtils.showLoadingDialog(this, task, false, !DeviceUtils2.isWifiConnected(this));
        }
    }

    /**
     * Returns a new instance on every call; 7 and any index outside 0 to 6 give MineFragment.
     */
    static Fragment page(int index) {
        switch (index) {
            case 0: return new HomePageFragment();
            case 1: return new ReceivablesFragment();
            case 2: return new PayFragment();
            case 3: return new ReceivablesFragment_Parent();
            case 4: return new ReceivablesFragment_wechat();
            case 5: return new ReceivablesFragment_mf69();
            case 6: return new NfcTypeInFragment();
            default: return new MineFragment();
        }
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages[current]);
            tabs[current].setTextColor(getResources().getColor(R.color.text_black333));
        }
        // A first visit creates the page and adds it under the "page"+index tag that the restore
        // step looks up; later visits show the kept instance with its state.
        if (pages[index] == null) {
            pages[index] = page(index);
            transaction.add(R.id.main_container, pages[index], "page" + index);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commit();
        tabs[index].setTextColor(getResources().getColor(R.color.main_color));
        current = index;
    }
}
