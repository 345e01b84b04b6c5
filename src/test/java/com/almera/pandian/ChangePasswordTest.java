package com.almera.pandian;

import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.type;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/** ActivityChangePassword, opened from 设置's 修改密码, changes the logged-in user's password on the account server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void login() throws Exception {
        AccountServer.start();
        Session.loginAsAdmin();
    }

    /** Opens 修改密码 from 设置, types the old password and the new one twice, presses the button and reads the toast that follows. */
    private static String change(String old, String password, String again) throws Exception {
        ActivitySettingDbParms settings = Robolectric.buildActivity(ActivitySettingDbParms.class).setup().get();
        click(settings, R.id.button_changepassword);
        ActivityChangePassword screen = Session.open(settings, ActivityChangePassword.class);
        type(screen, R.id.text_oldpassword, old);
        type(screen, R.id.text_newpassword, password);
        type(screen, R.id.text_checkpassword, again);
        int shown = ShadowToast.shownToastCount();
        click(screen, R.id.button_login);
        Session.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLoggedInUsersPasswordIsChanged() throws Exception {
        assertEquals("密码修改成功", change("123", "456", "456"));
        assertEquals("用户名或原密码错误(1)", change("123", "789", "789"));
        assertEquals("密码修改成功", change("456", "123", "123"));
        // this request's Base64 holds a plus sign
        assertEquals("密码修改成功", change("123", "pass~1", "pass~1"));
        assertEquals("密码修改成功", change("pass~1", "123", "123"));
    }

    @Test
    public void twoDifferentNewPasswordsAreNotSent() throws Exception {
        assertEquals("两次输入的密码不一样，请重新输入！", change("123", "456", "457"));
        assertEquals("用户名或原密码错误(1)", change("124", "456", "456"));
    }
}
