/*
 * Robolectric tests of the account screens against BookServer. Each test starts from a reset
 * server and a guest login, drives the real activities and compares what they show and store with
 * values fetched from the server or read through SharUtils. answer feeds a SendAuth answer
 * straight to WXEntryActivity, openMe opens the third tab of MainActivity, and
 * BookServer.idleUntil is used wherever a request must come back before the next check.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrabex.read.activity.AboutActivity;
import com.evrabex.read.activity.ActivitySearchPay;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.activity.PayActivity;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import bfb.weixin.pay.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and about; WeChat sign-in and sign-out; top-up and records. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    private String guest;

    @Before
    public void setUp() throws Exception {
        // Reset before login so every test gets its own guest; guest holds the returned id for
        // later comparisons.
        BookServer.reset();
        guest = BookServer.login();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads through SharUtils, so a key never written comes back as "0", which
     * refusedOrErrorAnswerStoresNothing relies on.
     */
    private static String stored(String key) {
        return SharUtils.getUserId(RuntimeEnvironment.getApplication(), key);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setTab(2) selects the third tab and executePendingTransactions adds its fragment at once, so
     * its views exist before the wait, which ends when tv_shudou carries the user id label.
     */
    private static View openMe(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = controller.setup().get();
        main.setTab(2);
        main.getSupportFragmentManager().executePendingTransactions();
        View root = main.getWindow().getDecorView();
        BookServer.idleUntil(() -> text(root, R.id.tv_shudou).startsWith("用户ID:"));
        return root;
    }

    /**
     * onResp is called directly, without handleIntent. Waiting for isFinishing works for every
     * answer, since each path of onResp finishes the activity, the granted one only after the
     * server's answer, so stored values are written by the time this returns.
     */
    private static WXEntryActivity answer(int errCode, String code) throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        BookServer.idleUntil(entry::isFinishing);
        return entry;
    }

    @Test
    public void meTabShowsServerValuesAndOpensItsScreens() throws Exception {
        // Credited before the tab opens, so the balance line shows 35.
        BookServer.post("test/credit", "userid", guest, "amount", "35");
        View root = openMe(Robolectric.buildActivity(MainActivity.class));
        // The nickname is read from the server rather than fixed, so the check holds whatever name
        // the guest gets.
        JSONObject user = BookServer.signed("api/user_inf");
        assertEquals(user.getString("nickname"), text(root, R.id.tv_username));
        assertEquals("剩余:35看点", text(root, R.id.tv_chongzhi));
        assertEquals("用户ID:" + guest, text(root, R.id.tv_shudou));
        assertEquals("登录", text(root, R.id.btn_ok));

        root.findViewById(R.id.ll_gengxin).performClick();
        assertEquals("已经是最新版本啦!", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.rl_chongzhi).performClick();
        assertEquals(PayActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.rl_payjilu).performClick();
        assertEquals(ActivitySearchPay.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.ll_about).performClick();
        Intent about = nextStarted();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("看点小说", text(aboutScreen.getWindow().getDecorView(), R.id.tv_app_name));
        assertTrue(text(aboutScreen.getWindow().getDecorView(), R.id.tv_version).contains(BuildConfig.VERSION_NAME));
        aboutScreen.findViewById(R.id.rl_title).performClick();
        assertTrue(aboutScreen.isFinishing());

        // No WeChat client is installed, so the login button gives the not-installed toast and the
        // latest dialog must be closed again.
        root.findViewById(R.id.btn_ok).performClick();
        assertEquals("您还未安装微信客户端。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatAnswerSignsInAndLogoutReturnsToGuest() throws Exception {
        // A granted answer must replace the guest: a new id, the loaded state and the key the
        // server keeps for that id.
        answer(BaseResp.ErrCode.ERR_OK, "auth-code-1");
        String signedIn = stored(Config.HTTP_USER_ID);
        assertNotEquals(guest, signedIn);
        assertEquals("loaded", stored(Config.HTTP_USER_LOADING));
        assertEquals(BookServer.state(signedIn).getString("key"), stored(Config.HTTP_USER_KEY));

        View root = openMe(Robolectric.buildActivity(MainActivity.class));
        assertEquals("退出", text(root, R.id.btn_ok));
        assertEquals("用户ID:" + signedIn, text(root, R.id.tv_shudou));

        // The logout button returns both the screen and the stored id to the guest from setUp.
        root.findViewById(R.id.btn_ok).performClick();
        BookServer.idleUntil(() -> ("用户ID:" + guest).equals(text(root, R.id.tv_shudou))
                && "登录".equals(text(root, R.id.btn_ok)));
        assertEquals(guest, stored(Config.HTTP_USER_ID));
    }

    @Test
    public void failedProfileLogoutAndRecordsSaySoAndCloseTheDialog() throws Exception {
        // Set before MainActivity is built, so the button click goes to logout, as the user_tuichu
        // failure below expects.
        SharUtils.setUserId(RuntimeEnvironment.getApplication(), Config.HTTP_USER_LOADING, "loaded");
        // Each fail names the endpoint the next action reaches, and the failedWith after it gives
        // the expected text: FAILED for loads, a specific text for logout.
        BookServer.fail("user_inf");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTab(2);
        main.getSupportFragmentManager().executePendingTransactions();
        BookServer.failedWith(BookServer.FAILED);
        BookServer.fail("user_tuichu");
        main.findViewById(R.id.btn_ok).performClick();
        BookServer.failedWith("退出失败!");
        // A failed logout keeps the signed-in state.
        assertEquals("loaded", stored(Config.HTTP_USER_LOADING));

        BookServer.fail("dingyue");
        ActivitySearchPay records = Robolectric.buildActivity(ActivitySearchPay.class).setup().get();
        BookServer.failedWith(BookServer.FAILED);
        BookServer.fail("chongzhi");
        ((TabHost) records.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        records.getSupportFragmentManager().executePendingTransactions();
        BookServer.failedWith(BookServer.FAILED);
    }

    @Test
    public void refusedOrErrorAnswerStoresNothing() throws Exception {
        // A refused answer sends nothing; an OK answer with an empty code does reach the server,
        // and the checks show that nothing was stored either way.
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, "auth-code-2");
        answer(BaseResp.ErrCode.ERR_OK, "");
        assertEquals(guest, stored(Config.HTTP_USER_ID));
        assertEquals("0", stored(Config.HTTP_USER_LOADING));
    }

    @Test
    public void topUpLeavesAnUnpaidOrderAndRecordsListPurchasesAndPaidOrders() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        GridView tiers = pay.findViewById(R.id.gv_my);
        // Six price tiers; the first is clicked, and the order checks below expect its fee of 30.
        assertEquals(6, tiers.getAdapter().getCount());
        tiers.performItemClick(null, 0, 0);
        // Built from the intent the tier click started; its first child holds the tier text, the
        // second ends with the amount and the fourth is the pay button.
        StartActivity checkout = Robolectric.buildActivity(StartActivity.class, nextStarted()).setup().get();
        ViewGroup choices = (ViewGroup) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("3000看点＋送300看点", ((TextView) choices.getChildAt(0)).getText().toString());
        assertTrue(((TextView) choices.getChildAt(1)).getText().toString().endsWith("3000"));
        ((Button) choices.getChildAt(3)).performClick();
        // Paying ends with an AlertDialog, whose positive button must close it.
        BookServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog unpaid = ShadowDialog.getLatestDialog();
        ((AlertDialog) unpaid).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BookServer.settle();
        assertFalse(unpaid.isShowing());

        // The order is kept unpaid with pay type 1 and fee 30, and nothing is credited while it
        // stays unpaid.
        JSONObject state = BookServer.state(guest);
        JSONObject order = state.getJSONArray("orders").getJSONObject(0);
        assertEquals("1", order.getString("paytype"));
        assertEquals("30", order.getString("fee"));
        assertFalse(order.getBoolean("paid"));
        assertEquals(0, state.getInt("topUpDian"));

        ActivitySearchPay records = Robolectric.buildActivity(ActivitySearchPay.class).setup().get();
        // With nothing bought or paid, the records screen ends with the no-more-data toast.
        BookServer.idleUntil(() -> "没有更多数据啦!".equals(ShadowToast.getTextOfLatestToast()));

        // Marks the order paid, credits 8 and buys chapter 4 of book 2, so a fresh records screen
        // lists one purchase and one paid order.
        BookServer.post("test/pay_order", "orderid", order.getString("orderid"));
        BookServer.post("test/credit", "userid", guest, "amount", "8");
        BookServer.signed("api/chapter", "bookid", "2", "chapterid", "4", "isPay", "1");
        records = Robolectric.buildActivity(ActivitySearchPay.class).setup().get();
        RecyclerView bought = records.findViewById(R.id.rl_type);
        BookServer.idleUntil(() -> bought.getChildCount() == 1);
        assertEquals("书名:都市最强医仙", text(bought.getChildAt(0), R.id.tv_name));
        assertEquals("章节名称:第四章 豪门来客", text(bought.getChildAt(0), R.id.tv_dec));

        ((TabHost) records.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        records.getSupportFragmentManager().executePendingTransactions();
        // Fetched from the server so the row's body and notalFee texts are compared with the
        // server's own values.
        JSONArray paid = BookServer.signed("api/chongzhi", "pageNumber", "1", "pageSize", "100").getJSONArray("result");
        RecyclerView orders = records.findViewById(R.id.rl_type);
        BookServer.idleUntil(() -> orders.getChildCount() == 1
                && paid.getJSONObject(0).getString("body").equals(text(orders.getChildAt(0), R.id.tv_name)));
        assertEquals(paid.getJSONObject(0).getString("notalFee"), text(orders.getChildAt(0), R.id.tv_dec));
    }
}
