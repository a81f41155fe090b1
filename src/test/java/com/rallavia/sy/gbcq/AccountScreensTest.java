/*
 * Robolectric tests that walk the SDK's account screens by typing into views and clicking them,
 * with each view found by its resource name. Each test then checks what reached the game, what the
 * local user store holds and which toasts or dialogs appeared. A test reaches its first screen
 * through chooser or switchToLogin, which send sdkLogin through the HostTestBase game call and
 * follow the activities started with next. Shared steps are built from prefixed view ids, so one
 * helper serves the registration, forgotten-password and captcha screens alike.
 */
package com.rallavia.sy.gbcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.SQLite.User;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.obj.MobileVerifyBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.ui.KsdkAgreementActivity;
import com.zalnotec.android.tcsdk.ui.KsdkAutoLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkCaptchaLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkFirstLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkForget1Activity;
import com.zalnotec.android.tcsdk.ui.KsdkForget2Activity;
import com.zalnotec.android.tcsdk.ui.KsdkFreeRegisterActivity;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;
import com.zalnotec.android.tcsdk.ui.KsdkLoginActivity;
import com.zalnotec.android.tcsdk.ui.KsdkRegister1Activity;
import com.zalnotec.android.tcsdk.ui.KsdkRegister2Activity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class AccountScreensTest extends HostTestBase {
    /**
     * The first-login chooser opened by the last chooser call, kept so smsCodeLogin can check that
     * a captcha login finishes it.
     */
    private Activity firstLogin;

    @Test // quick game registers a guest, saves its image to the gallery and logs in
    public void quickGame() {
        // The quick-game account must be stored once locally, with the same non-empty password
        // KSDKMsgUtil keeps for the current user, and its image must be the single PNG in
        // Pictures.
        String guest = loginNewGuest();
        List<User> saved = new SQLUserManager(main).getUsers(guest);
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).getPassword().isEmpty());
        assertEquals(KSDKMsgUtil.getPassword(main), saved.get(0).getPassword());
        assertGalleryPng();
    }

    @Test // registration with a name and a password, then login
    public void registerWithName() {
        Activity reg = chooser("first_login_button2", KsdkFreeRegisterActivity.class);
        // nextInt excludes the upper bound, so the name is "u" plus an eight-digit number from
        // 10000000 to 99999998, which makes a clash with a name taken by an earlier run unlikely.
        String name = "u" + ThreadLocalRandom.current().nextInt(10_000_000, 99_999_999);
        type(reg, "free_reg_edittext_Username", name);
        type(reg, "free_reg_edittext_Userpsd", "secret1");
        click(reg, "free_reg_OK");
        assertGame(1001);
        assertEquals("secret1", new SQLUserManager(main).getUsers(name).get(0).getPassword());
    }

    @Test // guest registration from the registration screen, then login
    public void registerAsGuest() {
        Activity reg = chooser("first_login_button2", KsdkFreeRegisterActivity.class);
        click(reg, "free_reg_guest_register");
        assertGame(1001);
        // The guest button fills the name and password fields with the generated account, and
        // those values are read back here to find the saved user.
        String guest = text(reg, "free_reg_edittext_Username");
        assertEquals(text(reg, "free_reg_edittext_Userpsd"), new SQLUserManager(main).getUsers(guest).get(0).getPassword());
        assertGalleryPng();
    }

    @Test // account login: the saved-accounts drop-down fills the fields, deletes an account, then login
    public void accountLoginWithSavedAccounts() {
        String guest = loginNewGuest();
        String pw = KSDKMsgUtil.getPassword(main);
        // A second guest account is made, so the local list holds two users and the login screen
        // prefills the newer one.
        click(switchToLogin(), "login_go_reg1");
        Activity reg = next(KsdkFreeRegisterActivity.class);
        click(reg, "free_reg_guest_register");
        String other = text(reg, "free_reg_edittext_Username");
        Activity login = switchToLogin();
        assertEquals(other, text(login, "login_edittext_Username"));
        // Position 1 of the drop-down is the older guest account; choosing it copies its name and
        // saved password into the fields.
        dropDown(login).performItemClick(null, 1, 1);
        assertEquals(guest, text(login, "login_edittext_Username"));
        assertEquals(pw, text(login, "login_Userpsd"));
        ListView list = dropDown(login);
        // The delete button lives in the row view built by the adapter, so the row for position 1
        // is created here and its button clicked directly.
        list.getAdapter().getView(1, null, list).findViewById(id("item_userlist_del")).performClick();
        assertTrue(new SQLUserManager(main).getUsers(guest).isEmpty());
        list = dropDown(login);
        assertEquals(1, list.getCount());
        assertEquals(other, ((User) list.getAdapter().getItem(0)).getUsername());
        // The fields still hold the deleted guest, so this login succeeds and stores that account
        // again with the same password.
        click(login, "login_OK");
        assertGame(1001);
        assertEquals(pw, new SQLUserManager(main).getUsers(guest).get(0).getPassword());
    }

    @Test // SMS-code login: an unknown number is refused, a registered one gets a code, logs in and closes the chooser
    public void smsCodeLogin() throws IOException {
        Activity login = chooser("first_login_button3", KsdkLoginActivity.class);
        String mobile = newMobile();
        register(reg1(login), mobile, "secret1");
        click(login, "login_go_captcha_login");
        Activity captcha = next(KsdkCaptchaLoginActivity.class);
        sendCode(captcha, "captcha_login", newMobile());
        // A number that was never registered is refused as soon as a code is requested.
        assertEquals("亲，手机号码未注册哟！", ShadowToast.getTextOfLatestToast());
        // empty answers to the check, the code request and the login are told as failures
        emptyBodies(MobileVerifyBody.class);
        sendCode(captcha, "captcha_login", mobile);
        assertEquals("手机号检测失败", ShadowToast.getTextOfLatestToast());
        emptyBodies(BaseBody.class);
        sendCode(captcha, "captcha_login", mobile);
        assertEquals("验证码获取失败", ShadowToast.getTextOfLatestToast());
        emptyBodies(LoginSuccessBody.class);
        enterCode(captcha, "captcha_login", smsCode(mobile));
        // An empty login answer reaches the game as 1002, and the next button must be enabled
        // again so the user can retry.
        assertGame(1002);
        assertTrue(view(captcha, "captcha_login_button_next").isEnabled());
        emptyBodies(null);
        sendCode(captcha, "captcha_login", mobile);
        enterCode(captcha, "captcha_login", smsCode(mobile));
        // A successful code login saves the mobile as the user name and finishes the chooser that
        // started the flow.
        assertGame(1001);
        assertEquals(mobile, KSDKMsgUtil.getUserName(main));
        assertTrue(firstLogin.isFinishing());
    }

    @Test // phone registration with the agreement box and page, then login with the new account
    public void phoneRegistration() throws IOException {
        Activity login = chooser("first_login_button3", KsdkLoginActivity.class);
        Activity reg1 = reg1(login);
        click(reg1, "reg1_text_agreement");
        // The agreement link opens a WebView whose last loaded page ends with /sdk/kagree.
        WebView page = view(next(KsdkAgreementActivity.class), "agreement_webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdk/kagree"));
        // With phone and code filled, the next button follows the agreement checkbox alone.
        type(reg1, "reg1_edittext_phone", "13000000000");
        type(reg1, "reg1_edittext_code", "123456");
        CheckBox agree = view(reg1, "reg1_checkbox");
        agree.setChecked(false);
        assertFalse(view(reg1, "reg1_button_next").isEnabled());
        agree.setChecked(true);
        assertTrue(view(reg1, "reg1_button_next").isEnabled());
        String mobile = newMobile();
        register(reg1, mobile, "secret1");
        logIn(login, mobile, "secret1");
        assertGame(1001);
    }

    @Test // forgotten password: number and code, new password, then login with it
    public void forgottenPassword() throws IOException {
        Activity login = chooser("first_login_button3", KsdkLoginActivity.class);
        String mobile = newMobile();
        register(reg1(login), mobile, "secret1");
        Activity forget1 = forget1(login, mobile);
        enterCode(forget1, "forget1", smsCode(mobile));
        Activity forget2 = next(KsdkForget2Activity.class);
        setPasswords(forget2, "forget2_edittext_psd", "forget2_edittext_psd_sure", "newpass2", "newpass2");
        click(forget2, "forget2_button_ok");
        assertEquals("设置成功", closeSuccess());
        // After the reset the old password is refused with 1002 and the new one logs in with 1001.
        logIn(login, mobile, "secret1");
        assertGame(1002);
        logIn(login, mobile, "newpass2");
        assertGame(1001);
    }

    @Test // wrong SMS codes, a taken number, mismatched and short passwords on the phone screens
    public void phoneScreensRefuseBadInput() throws IOException {
        Activity login = chooser("first_login_button3", KsdkLoginActivity.class);
        String mobile = newMobile();
        Activity reg1 = reg1(login);
        sendCode(reg1, "reg1", mobile);
        // Appending a digit makes the code wrong, and no screen may start from it.
        enterCode(reg1, "reg1", smsCode(mobile) + "9");
        assertEquals("wrong or missing SMS code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        enterCode(reg1, "reg1", smsCode(mobile));
        Activity reg2 = next(KsdkRegister2Activity.class);
        refusesBadPasswords(reg2, "reg2_edittext_password", "reg2_edittext_password_sure", "reg2_button_register");
        setPasswords(reg2, "reg2_edittext_password", "reg2_edittext_password_sure", "secret1", "secret1");
        click(reg2, "reg2_button_register");
        assertEquals("注册成功", closeSuccess());
        // A second registration of the same number is refused when the code is requested.
        sendCode(reg1(login), "reg1", mobile);
        assertEquals("手机号码已经被注册了！", ShadowToast.getTextOfLatestToast());
        Activity forget1 = forget1(login, mobile);
        enterCode(forget1, "forget1", smsCode(mobile) + "9");
        assertEquals("wrong or missing SMS code", ShadowToast.getTextOfLatestToast());
        enterCode(forget1, "forget1", smsCode(mobile));
        refusesBadPasswords(next(KsdkForget2Activity.class), "forget2_edittext_psd", "forget2_edittext_psd_sure", "forget2_button_ok");
        click(login, "login_go_captcha_login");
        Activity captcha = next(KsdkCaptchaLoginActivity.class);
        sendCode(captcha, "captcha_login", mobile);
        // On the captcha screen a wrong code is both sent to the game as 1002 and shown as a
        // toast.
        enterCode(captcha, "captcha_login", smsCode(mobile) + "9");
        assertGame(1002);
        assertEquals("wrong or missing SMS code", ShadowToast.getTextOfLatestToast());
    }

    @Test // a wrong password reaches the game (1002) and a toast; a taken name is refused; close cancels (1003)
    public void loginAndRegistrationRefusals() {
        String guest = loginNewGuest();
        Activity login = switchToLogin();
        type(login, "login_Userpsd", "wrong-password");
        click(login, "login_OK");
        assertGame(1002);
        // The game message carries the server's answer, so its JSON must hold the wrong-password
        // text.
        assertTrue(toGame(), toGame().contains("\"message\":\"wrong password\""));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        click(login, "login_go_reg1");
        Activity reg = next(KsdkFreeRegisterActivity.class);
        type(reg, "free_reg_edittext_Username", guest);
        type(reg, "free_reg_edittext_Userpsd", "secret1");
        click(reg, "free_reg_OK");
        // A taken name is refused with a toast while the last game message is still the earlier
        // 1002.
        assertEquals("user name taken", ShadowToast.getTextOfLatestToast());
        assertGame(1002);
        click(login, "login_colsed");
        assertGame(1003);
        // a login whose screen is destroyed before the answer comes back ends there
        login = switchToLogin();
        type(login, "login_Userpsd", "wrong-password");
        view(login, "login_OK").performClick();
        // The count of game messages is taken before the screen is destroyed and must be unchanged
        // once pending work has run.
        int sent = main.launcher.sentToGame.size();
        destroy(login);
        settle();
        assertEquals(sent, main.launcher.sentToGame.size());
    }

    private <T extends Activity> T chooser(String button, Class<T> screen) {
        // Sends sdkLogin, passes the init screen to the first-login chooser, clicks the given
        // button and returns the screen that button opens.
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        firstLogin = next(KsdkFirstLoginActivity.class);
        click(firstLogin, button);
        return next(screen);
    }

    private Activity switchToLogin() {
        // Discards one pending started activity, so the next calls read the screens started by
        // this sdkLogin. The auto-login screen is expected, so a saved account must already exist.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        game("sdkLogin", "");
        next(KsdkInitActivity.class);
        click(next(KsdkAutoLoginActivity.class), "auto_login_button");
        return next(KsdkLoginActivity.class);
    }

    private Activity reg1(Activity login) {
        // Goes from the login screen to free registration, then follows its phone-registration
        // link.
        click(login, "login_go_reg1");
        click(next(KsdkFreeRegisterActivity.class), "free_reg_go_reg1");
        return next(KsdkRegister1Activity.class);
    }

    /**
     * Full phone registration: request a code, enter the code from smsCode and set matching
     * passwords. The success dialog is then closed, and it must carry the registration message and
     * leave reg2 finishing.
     */
    private void register(Activity reg1, String mobile, String pw) throws IOException {
        sendCode(reg1, "reg1", mobile);
        enterCode(reg1, "reg1", smsCode(mobile));
        Activity reg2 = next(KsdkRegister2Activity.class);
        setPasswords(reg2, "reg2_edittext_password", "reg2_edittext_password_sure", pw, pw);
        click(reg2, "reg2_button_register");
        assertEquals("注册成功", closeSuccess());
        assertTrue(reg2.isFinishing());
    }

    private static Activity forget1(Activity login, String mobile) {
        click(login, "login_go_forget1");
        Activity forget1 = next(KsdkForget1Activity.class);
        sendCode(forget1, "forget1", mobile);
        return forget1;
    }

    /**
     * Field ids are built from the screen prefix, so "reg1" targets reg1_edittext_phone and
     * reg1_send_sms; enterCode does the same with _edittext_code and _button_next.
     */
    private static void sendCode(Activity screen, String prefix, String mobile) {
        type(screen, prefix + "_edittext_phone", mobile);
        click(screen, prefix + "_send_sms");
    }

    private static void enterCode(Activity screen, String prefix, String code) {
        type(screen, prefix + "_edittext_code", code);
        click(screen, prefix + "_button_next");
    }

    private static void refusesBadPasswords(Activity screen, String pw, String sure, String ok) {
        // Clearing earlier dialogs lets the final check prove that neither refusal opened one.
        ShadowDialog.reset();
        setPasswords(screen, pw, sure, "secret1", "secret2");
        click(screen, ok);
        assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        // Matching five-character passwords must hit the length rule. The mismatch case runs first
        // with six-character ones, so each refusal is caused by one rule only.
        setPasswords(screen, pw, sure, "abc12", "abc12");
        click(screen, ok);
        assertEquals("密码不能低于6位", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void setPasswords(Activity screen, String pw, String sure, String a, String b) {
        type(screen, pw, a);
        type(screen, sure, b);
    }

    private static String closeSuccess() {
        // The success dialog must be the latest one and showing; its message is returned after its
        // go-login button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String msg = ((TextView) dialog.findViewById(id("dailog_textview_success_msg"))).getText().toString();
        dialog.findViewById(id("dailog_register_success_gologin")).performClick();
        dialog.dismiss();
        // Resetting stops a later getLatestDialog from returning this dismissed dialog.
        ShadowDialog.reset();
        return msg;
    }

    private static void logIn(Activity login, String name, String pw) {
        type(login, "login_edittext_Username", name);
        type(login, "login_Userpsd", pw);
        click(login, "login_OK");
    }

    private static ListView dropDown(Activity login) {
        // The arrow opens a popup window and the list is taken from the latest popup, so each call
        // reopens it and sees the accounts as they are at that moment.
        click(login, "login_up_userlist");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content.findViewById(id("pop_userlist"));
    }

    private void assertGame(int code) {
        // Passing toGame as the failure message shows the actual game message when the prefix does
        // not match.
        assertTrue(toGame(), toGame().startsWith("sdkLoginResult {\"code\":" + code));
    }

    private static void assertGalleryPng() {
        // Exactly one PNG may be in Pictures, and it must decode as an image.
        File[] png = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, png.length);
        assertNotNull(BitmapFactory.decodeFile(png[0].getPath()));
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, so a misspelt id fails at the findViewById
        // that uses it.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
