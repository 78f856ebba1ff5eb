/*
 * Two tests drive LifeCircleActivity against merchants written into StandInServer's state by
 * merchant(), then read back what the screen shows. names() builds every adapter row to collect
 * the shown merchant names, and tapCategory() finds a category tab by binding the tab strip's view
 * holders itself. Each check that waits on a server reply is a lambda passed to
 * ServerReplies.await that returns null while the expected state is absent and a value once it
 * holds. Changing the area always runs in the same order: click province, open the picker, tap its
 * rows, hand the result back, then pause and resume the controller before reading the new place.
 */
package com.bellebex.youyi.ui.activity.homepage;

import static com.bellebex.youyi.Screens.awaitToast;
import static com.bellebex.youyi.Screens.started;
import static com.bellebex.youyi.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.State;

/** The life circle lists the merchants near the located place, by area and category; and its empty cases. */
@RunWith(RobolectricTestRunner.class)
public class LifeCircleTest {

    @Test
    public void merchantFindsNearbyMerchantsByAreaAndCategory() throws Exception {
        // Two merchants share county 310101 and have different mcc values, so a category can
        // separate them; the third lies in county 440305 and should only appear once the area is
        // changed.
        merchant("13800002711", "人民广场便利店", "5499", "310101");
        merchant("13800002712", "外滩小馆", "5812", "310101");
        merchant("13800002713", "南山超市", "5411", "440305");
        Intent main = SignedIn.merchant("13800002701", "pass2701");
        // Tab 3 of the main screen is the page holding the select_life button; started() gives the
        // Intent that button produced, so the life circle is built with exactly what the host page
        // passes.
        PageActivity home = CollectTabs.tab(Robolectric.buildActivity(MainActivity.class, main).setup().get(), 3).get();
        // the place is the located one (上海市)
        ActivityController<LifeCircleActivity> screen = Robolectric.buildActivity(LifeCircleActivity.class,
                started(home, R.id.select_life, LifeCircleActivity.class)).setup();
        LifeCircleActivity circle = screen.get();
        ListView list = circle.findViewById(R.id.life_circle_list);
        // The await stops on 外滩小馆 only; 人民广场便利店 is asserted afterwards, as both arrive in the same
        // list.
        ServerReplies.await(() -> names(list).contains("外滩小馆") ? true : null);
        assertEquals("上海市", text(circle, R.id.province_name));
        assertTrue(names(list).contains("人民广场便利店"));
        // 南山超市 matches no category filter yet, so its absence shows the list is limited by the
        // located area.
        assertFalse(names(list).contains("南山超市"));

        tapCategory(circle, "餐饮");
        // Both conditions sit in one check because the list is replaced when the filtered reply
        // arrives; testing them separately could pass on the old list.
        ServerReplies.await(() -> !names(list).contains("人民广场便利店") && names(list).contains("外滩小馆") ? true : null);

        circle.findViewById(R.id.province).performClick();
        Activity areas = Pickers.open(circle);
        Pickers.tapRow(areas, R.id.father_list, "广东省");
        Pickers.tapRow(areas, R.id.son_list, "深圳市");
        CameraShots.handBack(circle, areas);
        // The assertion that follows expects 深圳市 only after this pause and resume cycle.
        screen.pause().resume();
        assertEquals("深圳市", text(circle, R.id.province_name));
        // 餐饮 is still the selected category and Shenzhen's only merchant has another mcc, so
        // no_data shows; switching to 全部 brings 南山超市 back.
        ServerReplies.await(() -> circle.findViewById(R.id.no_data).getVisibility() == View.VISIBLE ? true : null);
        tapCategory(circle, "全部");
        ServerReplies.await(() -> names(list).contains("南山超市") ? true : null);

        // The list position comes from names(), which follows adapter order, so indexOf gives the
        // row the click selects.
        list.performItemClick(null, names(list).indexOf("南山超市"), 0);
        HsyLifeMerchant chosen = (HsyLifeMerchant) shadowOf(circle).getResultIntent().getSerializableExtra("hsyLifeMerchant");
        assertEquals("南山超市", chosen.getMerchName());
        // The area code handed back is 440300, the chosen city's code, not 440305, the county the
        // merchant was seeded with.
        assertEquals("440300", shadowOf(circle).getResultIntent().getStringExtra("mccareaCode"));
    }

    @Test
    public void placeWithoutAreasNeedsOneChosenAndAnAreaWithoutMerchantsShowsNone() throws Exception {
        // The screen is opened with only areaName and cityName extras, for a place that has no
        // area to query by.
        SignedIn.merchant("13800002702", "pass2702");
        ActivityController<LifeCircleActivity> screen = Robolectric.buildActivity(LifeCircleActivity.class,
                new Intent().putExtra("areaName", "西藏自治区").putExtra("cityName", "拉萨市")).setup();
        LifeCircleActivity circle = screen.get();
        SwipeRefreshLayout refresh = circle.findViewById(R.id.life_circle_list_refresh);
        // Unlike the other awaits, this one returns true once refreshing has stopped, so the
        // category tap comes after the first load.
        ServerReplies.await(() -> refresh.isRefreshing() ? null : true);
        tapCategory(circle, "超市");
        awaitToast("请开启定位，稍后重试！");

        circle.findViewById(R.id.province).performClick();
        Activity areas = Pickers.open(circle);
        // Only the son_list row is tapped here; 北京市 is picked without a father_list choice.
        Pickers.tapRow(areas, R.id.son_list, "北京市");
        CameraShots.handBack(circle, areas);
        screen.pause().resume();
        ServerReplies.await(() -> circle.findViewById(R.id.no_data).getVisibility() == View.VISIBLE ? true : null);
        // An adapter count of 0 shows that no_data is not drawn over rows left from before.
        assertEquals(0, ((ListView) circle.findViewById(R.id.life_circle_list)).getAdapter().getCount());
    }

    /** A merchant of the stand-in as onboarding leaves it: its name, category and county. */
    static void merchant(String mobile, String name, String mcc, String countyCode) {
        // register gives every seeded merchant the same password; m.fields is the map held by that
        // merchant, so the puts below change the state the server answers from.
        State.Merchant m = StandInServer.get().state.register(mobile, "pass0000");
        Map<String, String> fields = m.fields;
        fields.put("companyName", name);
        fields.put("mcc", mcc);
        fields.put("countyCode", countyCode);
        fields.put("addressDetail", name + "旁");
        // "2" is the supplyCheckStatus value the other tests seed or wait for on the home page.
        fields.put("supplyCheckStatus", "2");
    }

    /** The merchant names the list shows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is built fresh with getView(i, null, list) instead of reading child views, so
        // rows outside the visible area are counted too and the order matches adapter positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.com_name)).getText().toString());
        }
        return names;
    }

    /** Taps the category tab named name (as the tab strip binds it). */
    @SuppressWarnings("unchecked")
    static void tapCategory(LifeCircleActivity circle, String name) throws InterruptedException {
        RecyclerView tabs = circle.findViewById(R.id.mcc_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = tabs.getAdapter();
        // For each position a holder of view type 0 is created and bound, and its text_n compared
        // with name; the lambda returns the first match's life_tab_i view, or null while the
        // categories have not loaded or none matches, so await keeps polling.
        View tab = ServerReplies.await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(tabs, 0);
                adapter.bindViewHolder(holder, i);
                if (name.equals(((TextView) holder.itemView.findViewById(R.id.text_n)).getText().toString())) {
                    return holder.itemView.findViewById(R.id.life_tab_i);
                }
            }
            return null;
        });
        // The holder was never added to the RecyclerView, so this click depends on the click
        // handling being attached while binding.
        tab.performClick();
    }
}
