/*
 * Robolectric tests that log in as a fresh guest, open the floating home page and drive the
 * personal-centre screens by clicking and typing into views found by resource-id name. They check
 * which activity each row starts, the toasts and success dialogs shown, and the values KSDKMsgUtil
 * and SQLUserManager hold afterwards. Each test calls loginToHome first, because it sets the home
 * field that centre, subAdmin and the wallet check start from. Screens are reached through open,
 * which clicks a row and then hands the expected class to next; SMS codes are fetched with smsCode
 * after a send button has been clicked.
 */
package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.tcsdk.obj.UserSubListBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.ui.KsdkAutoLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;
import com.zalnotec.android.tcsdk.ui.KsdkLoginActivity;
import com.zalnotec.android.tcsdk.ui.dialog.DownloadDailog;
import com.zalnotec.android.tcsdk.ui.dialog.SuccessDialog;
import com.zalnotec.android.tcsdk.uifloatingwindow.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

public class PersonalCentreTest extends HostTestBase {
    /**
     * Used to resolve view ids by name and to read the saved login data.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until loginToHome runs, so centre, subAdmin and any click on home need that call first.
     */
    private FWHomePageActivity home;

    // the floating home menu's rows
    @Test
    public void homeMenu() {
        String name = loginToHome();
        assertEquals(name, text(home, "fw_page_textView_mobile"));
        // Each pair is a row's view-id name and the simple class name of the activity a click on
        // it must start.
        String[][] rows = {{"fw_page_go_center", "FWPersonalCenterActivity"}, {"fw_page_go_contact", "FWContactActivity"},
                {"fw_page_go_cp_list", "FWCpListActivity"}, {"fw_page_go_gf_list", "FWGfListActivity"},
                {"fw_page_go_wall", "FWPayPasswordEditActivity"}};
        for (String[] row : rows) {
            click(home, row[0]);
            // started() takes the next queued intent, so each row must start exactly one activity
            // for the pairs to line up. The regex keeps what follows the last dot, e.g.
            // ".FWContactActivity" or "x.y.FWContactActivity" gives "FWContactActivity".
            assertEquals(row[1], started().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        click(home, "fw_page_go_strategy");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // instanceof short-circuits, so isShowing is only reached on a DownloadDailog.
        assertTrue(dialog instanceof DownloadDailog && dialog.isShowing());
        assertEquals("是否前往下载APP？", text(dialog.findViewById(id("dailog_download_textview_msg"))));
        // A one-element array, because a lambda can only capture an effectively final local; the
        // callback flips the element.
        boolean[] closed = {false};
        ((DownloadDailog) dialog).setOnColseOnClickListener(() -> closed[0] = true);
        dialog.findViewById(id("dailog_download_button_cancel")).performClick();
        // Cancel must both run the close callback and dismiss the dialog.
        assertTrue(closed[0] && !dialog.isShowing());
        click(home, "fw_page_switch_user");
        assertSwitched();
    }

    // the personal centre's rows
    @Test
    public void personalCentre() {
        String name = loginToHome();
        Activity centre = centre();
        assertEquals(name, text(centre, "fw_center_textView_mobile"));
        String[][] rows = {{"fw_center_go_sub_admin", "FWSubAdminActivity"}, {"fw_center_go_password_edit", "FWPasswordEditActivity"},
                {"fw_center_go_pay_password_edit", "FWPayPasswordEditActivity"}, {"fw_center_go_mobile_change", "FWMobileBindActivity"},
                {"fw_center_go_real_name", "FWRealNameActivity"}};
        for (String[] row : rows) {
            click(centre, row[0]);
            assertEquals(row[1], started().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        click(centre, "fw_center_switch_user");
        assertSwitched();
    }

    // sub-accounts listed, added, renamed, switched to
    @Test
    public void subAccounts() {
        loginToHome();
        Activity subs = subAdmin();
        ListView list = view(subs, "fw_sub_admin_ListView");
        // A new account starts with exactly one sub-account.
        assertEquals(1, list.getAdapter().getCount());
        click(subs, "fw_sub_admin_add");
        assertEquals("sub-account added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh view for the second row rather than
        // reusing the one on screen.
        View row = list.getAdapter().getView(1, null, list);
        // A random suffix from 0 to 99999, so the new nickname differs from the default one.
        String nick = "alt" + new Random().nextInt(100000);
        row.findViewById(id("item_sub_list_RelativeLayout")).performClick();
        ((TextView) row.findViewById(id("item_sub_list_edittext"))).setText(nick);
        // The layout is clicked once before and once after the nickname is typed; the toast
        // checked after settle is the one this second click should bring.
        row.findViewById(id("item_sub_list_RelativeLayout")).performClick();
        settle();
        assertEquals("nickname changed", ShadowToast.getTextOfLatestToast());
        // The screen is opened again so the nickname is read from a new list, not from the row
        // that was edited in place.
        subs = subAdmin();
        list = view(subs, "fw_sub_admin_ListView");
        assertEquals(nick, ((UserSubListBody.DataBean) list.getAdapter().getItem(1)).getNickname());
        // Switching to the second sub-account must end the same way as the switch-user rows,
        // checked by assertSwitched.
        list.getAdapter().getView(1, null, list).findViewById(id("item_sub_list_change")).performClick();
        settle();
        assertSwitched();
    }

    // password change kept in the saved accounts, then auto-login with the new password
    @Test
    public void passwordChange() {
        String name = loginToHome();
        Activity edit = open(centre(), "fw_center_go_password_edit", FWPasswordEditActivity.class);
        // The old password comes from KSDKMsgUtil, so it must be the one saved when the guest
        // logged in.
        type(edit, "fw_password_edit_old", KSDKMsgUtil.getPassword(app));
        type(edit, "fw_password_edit_new1", "newpass88");
        type(edit, "fw_password_edit_new2", "newpass88");
        click(edit, "fw_password_edit_button");
        assertSuccess("修改成功");
        assertEquals("newpass88", KSDKMsgUtil.getPassword(app));
        // The first saved record for this name must carry the new password; an empty list would
        // throw here.
        assertEquals("newpass88", new SQLUserManager(app).getUsers(name).get(0).getPassword());
        // A new login from the game has to pass the init and auto-login screens and succeed with
        // the saved new password.
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        next(KsdkAutoLoginActivity.class);
        // Advances the main looper's clock by three seconds, so tasks posted with a delay in that
        // window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // toGame() is the failure message, so a wrong result shows what the game was sent.
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1001"));
    }

    // pay password set after binding a phone; the wallet row then opens the wallet
    @Test
    public void payPassword() throws Exception {
        loginToHome();
        // The pay password form needs a bound phone; bind returns the number it bound.
        String mobile = bind(centre());
        Activity pay = open(centre(), "fw_center_go_pay_password_edit", FWPayPasswordEditActivity.class);
        assertEquals(mobile, text(pay, "fw_pay_edittext_phone"));
        click(pay, "fw_pay_send_sms");
        type(pay, "fw_pay_edittext_code", smsCode(mobile));
        type(pay, "fw_pay_password_edit_psd", "135790");
        click(pay, "fw_pay_password_edit_button");
        assertSuccess("密码修改成功");
        // Pay status 1 marks a pay password as set.
        assertEquals(1, KSDKMsgUtil.getPayStatus(app));
        // With the pay password set, the wallet row must now start FWWallActivity.
        open(home, "fw_page_go_wall", FWWallActivity.class);
    }

    // phone binding; the centre then shows the number and offers the change
    @Test
    public void phoneBinding() throws Exception {
        loginToHome();
        String mobile = bind(centre());
        assertEquals(mobile, KSDKMsgUtil.getMobile(app));
        Activity centre = centre();
        assertEquals(mobile, text(centre, "fw_center_go_mobile_text"));
        open(centre, "fw_center_go_mobile_change", FWMobileChange1Activity.class);
    }

    // phone change: the old number's code, then the new number's
    @Test
    public void phoneChange() throws Exception {
        loginToHome();
        // old is bound first so there is a number to change from; mobile is a second fresh number
        // to change to.
        String old = bind(centre()), mobile = newMobile();
        FWMobileChange2Activity change2 = change(old);
        type(change2, "fw_mobile_change2_edt_phone", mobile);
        click(change2, "fw_mobile_change2_send_sms");
        type(change2, "fw_mobile_change2_edt_code", smsCode(mobile));
        click(change2, "fw_mobile_change2_button");
        // Null skips the message check; only a showing SuccessDialog is required.
        assertSuccess(null);
        assertEquals(mobile, KSDKMsgUtil.getMobile(app));
    }

    // real-name verification shows the verified name and ID number
    @Test
    public void realName() throws Exception {
        loginToHome();
        // An 18-character ID number whose last character is X.
        Activity real = realNameForm("11010119900307123X");
        click(real, "fw_real_name_button_ok");
        assertEquals(View.VISIBLE, view(real, "fw_real_name_yes_linearLayout").getVisibility());
        assertEquals("真实姓名：张三", text(real, "fw_real_name_textview_realname"));
        assertEquals("身份证号码：11010119900307123X", text(real, "fw_real_name_textview_idno"));
    }

    // password, phone and real-name error paths: wrong old password, wrong SMS code, a taken number, a bad ID number
    @Test
    public void refusals() throws Exception {
        loginToHome();
        String password = KSDKMsgUtil.getPassword(app);
        Activity edit = open(centre(), "fw_center_go_password_edit", FWPasswordEditActivity.class);
        // The "wrong" prefix makes the old password differ from the saved one.
        type(edit, "fw_password_edit_old", "wrong" + password);
        type(edit, "fw_password_edit_new1", "newpass88");
        type(edit, "fw_password_edit_new2", "newpass88");
        click(edit, "fw_password_edit_button");
        assertEquals("wrong old password", ShadowToast.getTextOfLatestToast());
        // A refused change leaves the saved password as it was.
        assertEquals(password, KSDKMsgUtil.getPassword(app));

        Activity bind = open(centre(), "fw_center_go_mobile_change", FWMobileBindActivity.class);
        String mobile = newMobile();
        type(bind, "fw_mobile_bind_edt_phone", mobile);
        click(bind, "fw_mobile_bind_send_sms");
        // wrong gives a six-digit code that differs from the one sent.
        type(bind, "fw_mobile_bind_edt_code", wrong(smsCode(mobile)));
        click(bind, "fw_mobile_bind_button");
        assertEquals("wrong or missing SMS code", ShadowToast.getTextOfLatestToast());
        // String.valueOf turns null into "null" and replace removes it, so both a null and an
        // empty number count as not bound.
        assertEquals("", String.valueOf(KSDKMsgUtil.getMobile(app)).replace("null", ""));

        // Seven digits, too short to be an ID number.
        Activity real = realNameForm("1234567");
        click(real, "fw_real_name_button_ok");
        assertEquals("bad ID number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(real, "fw_real_name_yes_linearLayout").getVisibility());

        // Binds a number and then tries to change to that same number; the server's change step
        // checks whether the number is taken before it checks the code, so the made-up code
        // "123456" is never compared.
        String old = bind(centre());
        FWMobileChange2Activity change2 = change(old);
        type(change2, "fw_mobile_change2_edt_phone", old);
        type(change2, "fw_mobile_change2_edt_code", "123456");
        click(change2, "fw_mobile_change2_button");
        assertEquals("phone number taken", ShadowToast.getTextOfLatestToast());
    }

    private String loginToHome() {
        String name = loginNewGuest();
        home = openHome();
        return name;
    }

    private Activity centre() {
        return open(home, "fw_page_go_center", FWPersonalCenterActivity.class);
    }

    private Activity subAdmin() {
        return open(centre(), "fw_center_go_sub_admin", FWSubAdminActivity.class);
    }

    /**
     * Clicks the named row on from and returns the next started activity as type.
     */
    private <T extends Activity> T open(Activity from, String row, Class<T> type) {
        click(from, row);
        return next(type);
    }

    /**
     * Binds a fresh number through the bind screen and returns it once the success dialog shows;
     * the centre row opens the bind screen only while no number is bound.
     */
    private String bind(Activity centre) throws Exception {
        Activity bind = open(centre, "fw_center_go_mobile_change", FWMobileBindActivity.class);
        String mobile = newMobile();
        type(bind, "fw_mobile_bind_edt_phone", mobile);
        click(bind, "fw_mobile_bind_send_sms");
        type(bind, "fw_mobile_bind_edt_code", smsCode(mobile));
        click(bind, "fw_mobile_bind_button");
        assertSuccess("绑定成功");
        return mobile;
    }

    /**
     * Opens the change screen for a bound number, checks that it shows old, and asks for a code to
     * that number.
     */
    private FWMobileChange2Activity change(String old) throws Exception {
        Activity change1 = open(centre(), "fw_center_go_mobile_change", FWMobileChange1Activity.class);
        assertEquals(old, text(change1, "fw_mobile_change_textview"));
        click(change1, "fw_mobile_change_button");
        TextView digits = view(change1, "pay_password_et_code");
        // Each setText replaces the field with a single digit, one call per digit, e.g. "482913"
        // gives six calls ending with "3"; settle then lets the result arrive before
        // FWMobileChange2Activity is expected.
        for (char c : smsCode(old).toCharArray()) digits.setText(String.valueOf(c));
        settle();
        return next(FWMobileChange2Activity.class);
    }

    private Activity realNameForm(String idno) throws Exception {
        Activity real = open(centre(), "fw_center_go_real_name", FWRealNameActivity.class);
        String mobile = newMobile();
        type(real, "fw_real_name_edt_phone", mobile);
        click(real, "fw_real_name_edt_button_send_code");
        type(real, "fw_real_name_edt_name", "张三");
        type(real, "fw_real_name_edt_sfz", idno);
        type(real, "fw_real_name_edt_code", smsCode(mobile));
        return real;
    }

    private void assertSuccess(String msg) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest toast is the failure message, so a refusal shows its reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), dialog instanceof SuccessDialog && dialog.isShowing());
        if (msg != null) assertEquals(msg, text(dialog.findViewById(id("dailog_textview_success_msg"))));
    }

    private void assertSwitched() {
        // A switched account reports a result that starts with code 1004 to the game.
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":1004"));
        // Compares the full class name, unlike the row checks, which use the simple name.
        assertEquals(KsdkLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and findViewById(0) then yields null.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Always six digits and never equal to code: "000000" unless the code is itself "000000",
     * which gives "111111".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

}
