/*
 * Drives a new merchant's onboarding across several screens, from face check to an approved
 * application. Each screen is built from the Intent the previous one started, and the helpers
 * stand in for OCR results, camera shots and list pickers. Two process-wide holders carry the
 * collected data between screens. The server record keyed by MOBILE is checked at the end, and the
 * home page's static HomePageFragment.supplyCheckStatus is reset before each load so the waits
 * only see values from this run.
 */
package com.bellebex.youyi.ui.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.activity.mpos.DeviceListActivity;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.OcrPaths;
import standin.server.StandInServer;

/** A new merchant is onboarded, from the face check to the submitted application. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Used for the login and as the key of this merchant's server record checked at the end.
     */
    private static final String MOBILE = "13800001301";

    /** The collected data and photos live in process-wide holders: a new run starts without any. */
    @Before
    public void clearCollected() {
        MAddInfoImage.getAddInfo().clearAddinfoData();
        MerchantAddInfo.getAddInfo().clearAddinfoData();
    }

    @Test
    public void newMerchantPassesEveryStepAndIsApproved() throws Exception {
        Intent main = SignedIn.merchant(MOBILE, "pass1301");
        // Cleared so the wait below only succeeds once MainActivity has loaded the status in this
        // run, not from a value another test left in the static field.
        HomePageFragment.supplyCheckStatus = "";
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // await is handed a lambda that yields null until its condition holds; the Intent read at
        // the submit step shows that its result is that first non-null value.
        ServerReplies.await(() -> "0".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        ServerReplies.settle();
        CameraShots.allowCamera();

        // Face liveness (the host starts this screen), then the hand-held ID photo.
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup().get();
        CameraShots.passFaceAndHandHeldPhoto(face);

        // ID card: both sides scanned and read, then the career.
        CardInfoActivity card = Robolectric.buildActivity(CardInfoActivity.class,
                shadowOf(face).getNextStartedActivity()).setup().get();
        // The OCR reply for a side must be registered before that side is scanned, or the scan
        // would read nothing.
        OcrPaths.showIdCard("front", idFront());
        card.findViewById(R.id.card_z).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(card);
        OcrPaths.showIdCard("back", idBack());
        card.findViewById(R.id.card_f).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(card);
        EditText name = card.findViewById(R.id.name);
        // The name field is filled only after the OCR replies have come back, so this wait gates
        // the assertions on the other fields.
        ServerReplies.await(() -> name.getText().length() > 0 ? true : null);
        assertEquals("440305198811020029", text(card, R.id.people_num));
        // The end of idBack's timelimit with its dots removed: "2015.06.01-2035.06.01" gives
        // "20350601".
        assertEquals("20350601", text(card, R.id.tv_click_end));
        // Submitting before a career is picked must be refused with a toast and start nothing.
        card.findViewById(R.id.click_2).performClick();
        assertEquals("请选择职业", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.tv_click_career).performClick();
        Activity careers = Pickers.open(card);
        Pickers.tapRow(careers, R.id.listview, "商业、服务业人员");
        CameraShots.handBack(card, careers);
        card.findViewById(R.id.click_2).performClick();
        // Taken before the step is reopened, so the bank screen later starts from this step's own
        // Intent.
        Intent toBank = shadowOf(card).getNextStartedActivity();
        // the step opened again, its address typed again, keeps the validity it shows
        String validity = MerchantAddInfo.getAddInfo().getIdCardNoValidTime();
        CardInfoActivity again = Robolectric.buildActivity(CardInfoActivity.class, new Intent()).setup().get();
        ((EditText) again.findViewById(R.id.et_address)).setText("深圳市南山区桃园路 1 号");
        Thread.sleep(800); // a second tap on the same button within 0.8 s is dropped (ClickUtils)
        again.findViewById(R.id.click_2).performClick();
        assertEquals(BankInfoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(validity, MerchantAddInfo.getAddInfo().getIdCardNoValidTime());

        // Settlement card: scanned and read, its area and branch picked, the reserved mobile typed.
        BankInfoActivity bank = Robolectric.buildActivity(BankInfoActivity.class, toBank).setup().get();
        Map<String, String> bankCard = new HashMap<>();
        // Keys of the bank-card OCR reply; the card number must reach the server record as
        // bankAccountNo.
        bankCard.put("bank_name", "招商银行");
        bankCard.put("card_number", "6225880212345678");
        OcrPaths.showBankCard(bankCard);
        bank.findViewById(R.id.bank_im).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(bank);
        EditText cardNo = bank.findViewById(R.id.jiesuanka);
        ServerReplies.await(() -> cardNo.getText().length() > 0 ? true : null);
        ((EditText) bank.findViewById(R.id.phone_nu)).setText("13900001301");
        bank.findViewById(R.id.province_s).performClick();
        Activity area = Pickers.open(bank);
        // Waiting for the default list of the first province makes sure the picker has loaded
        // before another province is tapped, so the initial load cannot overwrite the chosen city
        // list.
        Pickers.awaitRow(area, R.id.son_list, "北京市"); // the first province's cities come first
        Pickers.tapRow(area, R.id.father_list, "广东省");
        Pickers.tapRow(area, R.id.son_list, "深圳市");
        // Confirms the picker; handBack then returns its result to the bank screen.
        area.findViewById(R.id.ok_submit).performClick();
        CameraShots.handBack(bank, area);
        bank.findViewById(R.id.bank_s).performClick();
        Activity branches = Pickers.open(bank);
        Pickers.awaitRow(branches, R.id.son_list, "中国工商银行深圳市分行营业部"); // the first bank's come first
        Pickers.tapRow(branches, R.id.father_list, "招商银行");
        Pickers.tapRow(branches, R.id.son_list, "招商银行深圳市南山区支行");
        branches.findViewById(R.id.ok_submit).performClick();
        CameraShots.handBack(bank, branches);
        bank.findViewById(R.id.btn_suma).performClick();

        // Business: e-mail, area, category, address and three site photos.
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class,
                shadowOf(bank).getNextStartedActivity()).setup().get();
        ((EditText) career.findViewById(R.id.et_email)).setText("lina@example.com");
        ((EditText) career.findViewById(R.id.et_address)).setText("科技园南路 8 号");
        // The three levels chosen here, followed by the typed street, make up the address shown on
        // the last step.
        Pickers.pickRegion(career, "广东省", "深圳市", "南山区");
        career.findViewById(R.id.tv_mcc).performClick();
        Activity mcc = Pickers.open(career);
        Pickers.tapRow(mcc, R.id.listview, "便利店");
        CameraShots.handBack(career, mcc);
        career.findViewById(R.id.iv_zulin).performClick();
        // Each of the three site photos gets its own file in picDir and its own colour, so no two
        // slots share a picture.
        CameraShots.photo(career, AppPaths.picDir + "102.jpg", Color.rgb(90, 120, 200));
        career.findViewById(R.id.iv_changdi).performClick();
        CameraShots.photo(career, AppPaths.picDir + "103.jpg", Color.rgb(120, 200, 90));
        career.findViewById(R.id.iv_chanquan).performClick();
        CameraShots.photo(career, AppPaths.picDir + "104.jpg", Color.rgb(200, 90, 120));
        // Once a photo is taken, its slot's label changes to the retake prompt.
        assertEquals(career.getString(R.string.camera_click_again), text(career, R.id.tv_chanquan));
        career.findViewById(R.id.btn_submit).performClick();

        // The last step shows what was collected and submits it.
        MerchantAddNetActivity submit = Robolectric.buildActivity(MerchantAddNetActivity.class,
                shadowOf(career).getNextStartedActivity()).setup().get();
        assertEquals("李娜", text(submit, R.id.tv_name));
        assertEquals("招商银行深圳市南山区支行", text(submit, R.id.tv_sub_bank));
        // Province, city and district names joined with no separators, followed by the street
        // typed on the business step.
        assertEquals("广东省深圳市南山区科技园南路 8 号", text(submit, R.id.tv_address));
        submit.findViewById(R.id.btn_submit).performClick();
        // peekNextStartedActivity leaves the Intent queued; the component check skips started
        // Intents that are not the success screen.
        Intent result = ServerReplies.await(() -> {
            Intent next = shadowOf(submit).peekNextStartedActivity();
            return next.getComponent() != null && next.getComponent().getClassName().equals(
                    SuccessResultActivity.class.getName()) ? next : null;
        });
        SuccessResultActivity shown = Robolectric.buildActivity(SuccessResultActivity.class, result).setup().get();
        assertEquals("审核成功！", text(shown, R.id.tishi));
        // back home, the gated entries open without a new login
        home.findViewById(R.id.home_device).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> fields = StandInServer.get().state.merchants.get(MOBILE).fields;
        assertEquals("李娜", fields.get("realName"));
        assertEquals("440305198811020029", fields.get("idCardNo"));
        assertEquals("6225880212345678", fields.get("bankAccountNo"));
        // The server's stored status after the submission, which the reloaded home page must pick
        // up.
        assertEquals("2", fields.get("supplyCheckStatus"));
        // the home page reads the approved status (the card's period as the app sent it)
        HomePageFragment.supplyCheckStatus = "";
        // A second MainActivity from the same sign-in Intent reloads the status; it was cleared
        // first so the wait needs a fresh load.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
    }

    /**
     * The front-side OCR fields: the name and number feed the assertions on the card step, the
     * summary and the server record, and the address is the one typed again on the reopened step.
     */
    static Map<String, String> idFront() {
        Map<String, String> info = new HashMap<>();
        info.put("name", "李娜");
        info.put("sex", "女");
        info.put("nation", "汉");
        info.put("year", "1988");
        info.put("month", "11");
        info.put("day", "02");
        info.put("address", "深圳市南山区桃园路 1 号");
        info.put("number", "440305198811020029");
        return info;
    }

    /**
     * Back-side fields; timelimit is start and end date joined by a dash, of which the card step
     * shows the end.
     */
    static Map<String, String> idBack() {
        Map<String, String> info = new HashMap<>();
        info.put("authority", "深圳市公安局南山分局");
        info.put("timelimit", "2015.06.01-2035.06.01");
        return info;
    }

    /**
     * EditText extends TextView, so the same cast reads typed inputs as well as labels.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
