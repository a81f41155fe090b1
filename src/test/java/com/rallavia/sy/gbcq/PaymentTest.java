/*
 * Drives payment and floating-menu flows end to end. Each test logs in a new guest, opens screens
 * from the floating home menu or through sdkRecharge from the game, taps views by resource id, and
 * then checks toasts, the last message sent to the game and the backend's request log. The private
 * helpers work on bare View trees such as list rows and dialog windows, where HostTestBase's
 * helpers need an Activity. setPayPassword binds a new mobile number and sets a pay password using
 * SMS codes read from the log; the wallet tests need this before they can pay.
 */
package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalnotec.android.tcsdk.adapter.GFListAdapter;
import com.zalnotec.android.tcsdk.mpay.wxpay.WXPay;
import com.zalnotec.android.tcsdk.obj.GFListBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWContactActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWCpListActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWGfListActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWHomePageActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWMobileBindActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWPayPasswordEditActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWPersonalCenterActivity;
import com.zalnotec.android.tcsdk.uifloatingwindow.FWWallActivity;
import com.zalnotec.android.tcsdk.uipay.KsdkPTPrepareActivity;
import com.zalnotec.android.tcsdk.uipay.KsdkPayInitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class PaymentTest extends HostTestBase {
    /**
     * nanoTime gives each test instance its own game order id, so log searches for it cannot match
     * an order from another test, since serverLog reads the whole log file.
     */
    private final String cpOrderId = "cp" + System.nanoTime();

    private static View row(View root, String list) {
        // Takes the first row the ListView has laid out; the assertion fails if the list is empty
        // or has no rows yet.
        View row = ((ListView) root.findViewById(id(root, list))).getChildAt(0);
        assertNotNull(list, row);
        return row;
    }

    /**
     * Resolves the id name at run time within the view's package; getIdentifier gives 0 for an
     * unknown name, and findViewById then finds nothing.
     */
    private static int id(View v, String name) {
        return v.getResources().getIdentifier(name, "id", v.getContext().getPackageName());
    }

    private static String text(View v, String name) {
        return ((TextView) v.findViewById(id(v, name))).getText().toString();
    }

    /**
     * Works like click, but under any root view, such as a list row or a dialog window; settle
     * runs what the click posted.
     */
    private static void tap(View v, String name) {
        v.findViewById(id(v, name)).performClick();
        settle();
    }

    /**
     * Removes and returns the next started intent, or null. Each call takes one intent off the
     * queue, so calls must follow the order in which screens were started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper each round, for results that do not
     * arrive within a single settle. It fails with "timed out" once the deadline has passed.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    private static String log() throws Exception {
        return String.join("\n", serverLog());
    }

    private static int cancels() throws Exception {
        // Counts successful cancel requests. With limit -1, split keeps trailing empty pieces, so
        // the count is one more than the number of occurrences: two matches give 3. Callers
        // compare a before and an after count, so the extra one cancels out.
        return log().split("/sdk/order/cancel -> 200", -1).length;
    }

    /**
     * Setting a pay password needs a bound mobile number. This binds a new number using the code
     * the log shows was sent to it. The wallet button then starts the pay password screen instead
     * of the wallet, and the password is set with a second code; smsCode returns the latest code
     * for the number.
     */
    private void setPayPassword(FWHomePageActivity home, String password) throws Exception {
        click(home, "fw_page_go_center");
        click(next(FWPersonalCenterActivity.class), "fw_center_go_mobile_change");
        FWMobileBindActivity bind = next(FWMobileBindActivity.class);
        String mobile = newMobile();
        type(bind, "fw_mobile_bind_edt_phone", mobile);
        click(bind, "fw_mobile_bind_send_sms");
        type(bind, "fw_mobile_bind_edt_code", smsCode(mobile));
        click(bind, "fw_mobile_bind_button");
        click(home, "fw_page_go_wall");
        FWPayPasswordEditActivity pay = next(FWPayPasswordEditActivity.class);
        click(pay, "fw_pay_send_sms");
        type(pay, "fw_pay_edittext_code", smsCode(mobile));
        type(pay, "fw_pay_password_edit_psd", password);
        click(pay, "fw_pay_password_edit_button");
    }

    /**
     * Builds the game's recharge JSON. rechargeRefusedOrNotStarted removes one of these fields to
     * show that an incomplete message starts nothing.
     */
    private String order(String productCode) {
        return "{\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"productCode\":\"" + productCode + "\",\"cpOrderId\":\"" + cpOrderId
                + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"notifyUrl\":\"http://game.example/notify\","
                + "\"roleCreateTime\":1700000000,\"extendParams\":\"x\"}";
    }

    private KsdkPTPrepareActivity recharge(String productCode) {
        // sdkRecharge first starts KsdkPayInitActivity, which then starts KsdkPTPrepareActivity,
        // the screen where a payment method is chosen; both are taken off the queue in that order.
        game("sdkRecharge", order(productCode));
        next(KsdkPayInitActivity.class);
        return next(KsdkPTPrepareActivity.class);
    }

    private static void payPassword(KsdkPTPrepareActivity p, String digits) {
        TextView input = view(p, "pay_password_et_code");
        // Six delete key presses clear any earlier digits; then each digit goes in as its own
        // setText call rather than as one string, and settle runs whatever the field posted.
        for (int i = 0; i < 6; i++) input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        for (char c : digits.toCharArray()) input.setText(String.valueOf(c));
        settle();
    }

    // contact: QQ group, QQ chat and dial fall back without an app, and open the app when there is one.
    @Test
    public void contactOpensQqAndDialerOrFallsBack() {
        loginNewGuest();
        click(openHome(), "fw_page_go_contact");
        FWContactActivity contact = next(FWContactActivity.class);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // each button takes its fallback: a toast for the two chat buttons, and no started screen
        // for dial.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(contact, "fw_contact_RelativeLayout_qqq");
        assertEquals(" 未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        click(contact, "fw_contact_RelativeLayout_qq");
        assertEquals("请先安装QQ！", ShadowToast.getTextOfLatestToast());
        click(contact, "fw_contact_RelativeLayout_call");
        assertNull(started());

        // A single activity with a filter for VIEW and DIAL on all three schemes lets each intent
        // resolve, so the same buttons now start them.
        ComponentName app = new ComponentName("com.other.app", "com.other.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"mqqopensdkapi", "mqqwpa", "tel"}) filter.addDataScheme(scheme);
        shadowOf(contact.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(contact.getPackageManager()).addIntentFilterForActivity(app, filter);
        click(contact, "fw_contact_RelativeLayout_qqq");
        assertTrue(started().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        click(contact, "fw_contact_RelativeLayout_qq");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", started().getDataString());
        click(contact, "fw_contact_RelativeLayout_call");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
    }

    // coupons: the list, then receiving one turns its button to "received".
    @Test
    public void couponsListAndReceive() {
        loginNewGuest();
        click(openHome(), "fw_page_go_cp_list");
        // The decor view serves as the root, so the View helpers can search the whole screen.
        View list = next(FWCpListActivity.class).getWindow().getDecorView();
        View first = row(list, "fw_cp_list_listView");
        assertEquals("1 yuan off", text(first, "view_cp_list_textView_title"));
        assertEquals("领取", text(first, "view_cp_list_button"));
        // tap settles, so the receive request's answer has updated the list before the row is
        // fetched again.
        tap(first, "view_cp_list_button");
        assertEquals("coupon received", ShadowToast.getTextOfLatestToast());
        first = row(list, "fw_cp_list_listView");
        assertEquals("已领取", text(first, "view_cp_list_button"));
        assertFalse(first.findViewById(id(first, "view_cp_list_button")).isEnabled());
    }

    // gift packs: a claimable pack shows what is left, receive a code, then copy it to the clipboard.
    @Test
    public void giftCodeReceivedAndCopied() {
        loginNewGuest();
        click(openHome(), "fw_page_go_gf_list");
        FWGfListActivity gifts = next(FWGfListActivity.class);
        View list = gifts.getWindow().getDecorView();
        assertEquals("Limited pack", text(row(list, "fw_gf_list_listView"), "item_gf_list_title"));
        String left = text(row(list, "fw_gf_list_listView"), "item_gf_list_code");
        // The remaining count must be a positive integer with no leading zero.
        assertTrue(left, left.matches("剩余：[1-9][0-9]*   7天后过期"));
        tap(row(list, "fw_gf_list_listView"), "item_gf_list_button");
        View first = row(list, "fw_gf_list_listView");
        assertEquals("复制", text(first, "item_gf_list_button"));
        // Once the label prefix is removed, the received code must be 12 uppercase hex characters.
        String code = text(first, "item_gf_list_code").replace("礼包码：", "");
        assertTrue(code, code.matches("[0-9A-F]{12}"));
        // After receiving, the same button copies the code instead.
        tap(first, "item_gf_list_button");
        ClipboardManager clipboard = gifts.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // a new list whose first normal pack comes first gets the "普通礼包" header there
        ListView listView = view(gifts, "fw_gf_list_listView");
        GFListAdapter adapter = (GFListAdapter) listView.getAdapter();
        List<GFListBody.DataBean> reordered = new ArrayList<>();
        for (int i = adapter.getCount() - 1; i >= 0; i--) reordered.add((GFListBody.DataBean) adapter.getItem(i));
        adapter.refreshGFListAdapter(reordered);
        // getView with a null convertView inflates a new row, so its header reflects only the
        // reordered data.
        View top = adapter.getView(0, null, listView);
        assertEquals("普通礼包", text(top, "item_gf_list_type"));
        assertEquals(View.VISIBLE, top.findViewById(id(top, "item_gf_list_RelativeLayout")).getVisibility());
    }

    // wallet: balance and amounts, a chosen amount through Alipay, a typed amount through WeChat H5 (both unpaid, each told).
    @Test
    public void walletTopUpByAlipayAndWeChat() throws Exception {
        loginNewGuest();
        FWHomePageActivity home = openHome();
        // Without a pay password, the wallet button leads to password editing, so the password is
        // set before the wallet is opened.
        setPayPassword(home, "135790");
        click(home, "fw_page_go_wall");
        FWWallActivity wall = next(FWWallActivity.class);
        assertEquals("0.00", text(wall, "fw_wall_textview_bal"));
        assertEquals("648", text(wall, "fw_wall_button6"));
        // Choosing button3 gives the amount logged as 68.0 in the check at the end.
        click(wall, "fw_wall_button3");
        click(wall, "fw_wall_pay_aliapy");
        await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        type(wall, "fw_wall_edt_amount", "15");
        click(wall, "fw_wall_pay_wxpay");
        WXPay wx = next(WXPay.class);
        assertTrue(started().getDataString().startsWith("https://sdk.example/sdk/py/we/h5?orderId="));
        // Calling onResume on WXPay by hand, after its page intent was started, makes it report
        // the unpaid order and finish itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wx);
        settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        // Both top-ups are found in the backend log by this guest's user id and their amounts:
        // 68.0 from the chosen button and 15.0 from the typed field.
        String user = "userId=" + KSDKMsgUtil.getUserId(wall);
        assertTrue(log().contains(user + ", via=alipay, amount=68.0, status=unpaid, subject=wallet top-up"));
        assertTrue(log().contains(user + ", via=wechat, amount=15.0, status=unpaid, subject=wallet top-up"));
    }

    // sdkRecharge: price and discount, a received coupon picked in the dialog, Alipay unpaid -> 2003 and the order cancelled.
    @Test
    public void rechargeWithCouponByAlipayIsCancelled() throws Exception {
        loginNewGuest();
        click(openHome(), "fw_page_go_cp_list");
        // Receives the first coupon, so the pay screen has one usable coupon to offer.
        tap(row(next(FWCpListActivity.class).getWindow().getDecorView(), "fw_cp_list_listView"), "view_cp_list_button");
        KsdkPTPrepareActivity pay = recharge("gold_60");
        assertEquals("600 ingots(价格60.00元)", text(pay, "pt_prepare_textview_productName"));
        assertEquals("60.00元(10.0折)", text(pay, "pt_prepare_textview_orderAmount"));
        assertEquals("0.00元", text(pay, "pt_prepare_textview_platformAmount"));
        assertEquals("1张可用", text(pay, "pt_prepare_textview_cplist"));
        click(pay, "pt_prepare_relativelayout_cplist");
        // Picking the coupon in the dialog's first row applies it: 60.00 less the 1 yuan coupon
        // gives 59.00.
        tap(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dailog_mine_cp_list_listView"), "view_mine_cp_list_button");
        assertEquals("1 yuan off", text(pay, "pt_prepare_textview_cplist"));
        assertEquals("59.00元", text(pay, "pt_prepare_textview_endAmount"));
        // The cancel count is taken before paying, so the check at the end proves this payment
        // caused a new cancel.
        int cancels = cancels();
        click(pay, "pt_prepare_pay_go_ailpay");
        await(() -> toGame().startsWith("sdkRechargeResult"));
        assertEquals("sdkRechargeResult {\"code\":2003,\"message\":\"支付取消\"}", toGame());
        // The logged order carries the coupon id and the discounted 59.0, which shows the coupon
        // reached the backend along with this test's order id.
        assertTrue(log().contains("via=alipay, amount=59.0, status=unpaid, subject=600 ingots, couponId=1, cpOrderId=" + cpOrderId + "}"));
        assertTrue(cancels() > cancels);
    }

    // WeChat unpaid -> 2002; a volume key is no cancel; the close button -> 2003.
    @Test
    public void rechargeUnpaidByWeChatThenClosed() throws Exception {
        loginNewGuest();
        KsdkPTPrepareActivity pay = recharge("gold_30");
        click(pay, "pt_prepare_pay_go_wxpay");
        WXPay wx = next(WXPay.class);
        assertTrue(started().getDataString().startsWith("https://sdk.example/sdk/py/we/h5?orderId="));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wx);
        settle();
        assertEquals("sdkRechargeResult {\"code\":2002,\"message\":\"支付失败\"}", toGame());
        assertTrue(log().contains("via=wechat, amount=30.0, status=unpaid, subject=300 ingots, couponId=null, cpOrderId=" + cpOrderId + "}"));
        // A volume key reaches onKeyDown but leaves the last game message at 2002; only the close
        // button reports a user cancel.
        pay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("sdkRechargeResult {\"code\":2002,\"message\":\"支付失败\"}", toGame());
        click(pay, "pt_prepare_closed");
        assertEquals("sdkRechargeResult {\"code\":2003,\"message\":\"用户取消支付\"}", toGame());
        assertTrue(pay.isFinishing());
    }

    // sdkRecharge errors: an unknown product is refused (2002); a game message missing a field starts no payment.
    @Test
    public void rechargeRefusedOrNotStarted() {
        loginNewGuest();
        // Drains any intent left from login, so the assertNull below sees only what the refused
        // order starts.
        started();
        game("sdkRecharge", order("gold"));
        next(KsdkPayInitActivity.class);
        assertNull(started());
        assertEquals("sdkRechargeResult {\"code\":2002,\"message\":\"unknown product\"}", toGame());
        // Cleared so that a null from toGame() proves the incomplete message sent nothing back to
        // the game.
        main.launcher.sentToGame.clear();
        game("sdkRecharge", order("gold_6").replace("\"notifyUrl\":\"http://game.example/notify\",", ""));
        assertNull(started());
        assertNull(toGame());
    }

    // sdkRecharge errors: wallet payment with a wrong pay password, then the right one refused for want of balance.
    @Test
    public void walletPaymentRefused() throws Exception {
        loginNewGuest();
        setPayPassword(openHome(), "246810");
        KsdkPTPrepareActivity pay = recharge("gold_6");
        // Cleared so the final assertNull shows that neither refusal sent a result to the game.
        main.launcher.sentToGame.clear();
        payPassword(pay, "111111");
        assertEquals("wrong pay password", ShadowToast.getTextOfLatestToast());
        payPassword(pay, "246810");
        assertEquals("wallet balance too low", ShadowToast.getTextOfLatestToast());
        assertNull(toGame());
        // The screen stays open after both refusals, so the player can try again.
        assertFalse(pay.isFinishing());
    }
}
