/*
 * Drives the Denglu login screen with no backend running: asking for a code, the code countdown,
 * and refusing a bad number or an empty code. It also covers a logon that gets no server answer,
 * free mode, leaving by back, and the progress bar. askCode types a number and taps the get-code
 * button; BackendTest reuses it before logging on against its server.
 */
package zhu.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/** The login screen's own jobs; the ones that reach the backend are in BackendTest. */
public class LoginTest extends AppCase {

    /** Types the number and asks for a code, as the user does before logging on. */
    static Denglu askCode(String phone) throws Exception {
        final Denglu denglu = start(Denglu.class);
        ((EditText) denglu.findViewById(R.id.phonenumber_EditText)).setText(phone);
        click(denglu, R.id.huoquyanzhengma_Button);
        return denglu;
    }

    @Test
    public void validNumberUnlocksCodeFieldAndCountsDown() throws Exception {
        Denglu denglu = askCode("13800000000");
        final EditText code = denglu.findViewById(R.id.identifyingCode_EditText);
        // The code field becomes focusable once a code has been requested.
        waitFor(() -> code.isFocusable());
        assertEquals("请注意查收短信。", toast());
        Button button = denglu.findViewById(R.id.huoquyanzhengma_Button);
        assertFalse(button.isEnabled());
        // Right after the request the label reads 已发送(N秒), with N from 100 to 119.
        assertTrue(button.getText().toString().matches("已发送\\(1[01][0-9]秒\\)"));

        // Advancing the main looper's clock by 121 seconds runs the countdown out: the button is
        // enabled again and the code field is locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(code.isFocusable());
    }

    @Test
    public void badNumberOnlyToasts() throws Exception {
        final AtomicBoolean sent = new AtomicBoolean();
        // Any SMSSDK event would set the flag, and the bad number must not produce one.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                sent.set(true);
            }
        });
        Denglu denglu = askCode("12800000000");
        // Gives background work time, then idle runs what it posted, before the checks.
        Thread.sleep(300);
        idle();
        assertEquals("请填写正确的手机号！", toast());
        assertFalse(sent.get());
        assertFalse(denglu.findViewById(R.id.identifyingCode_EditText).isFocusable());
        assertTrue(denglu.findViewById(R.id.huoquyanzhengma_Button).isEnabled());
        // The handler is removed so that it does not see events from later tests.
        SMSSDK.unregisterAllEventHandler();
    }

    @Test
    public void emptyCodeIsNotSent() throws Exception {
        Denglu denglu = askCode("13800000000");
        final EditText code = denglu.findViewById(R.id.identifyingCode_EditText);
        waitFor(() -> code.isFocusable());
        // A code made of spaces counts as empty: it gives a toast and starts no activity.
        code.setText("  ");
        click(denglu, R.id.logon_Button);
        assertEquals("请输入验证码", toast());
        assertEquals(null, shadowOf(denglu).getNextStartedActivity());
    }

    @Test
    public void serverDownToasts() throws Exception {
        final Denglu denglu = askCode("13800000000");
        ((EditText) denglu.findViewById(R.id.identifyingCode_EditText)).setText("1234");
        click(denglu, R.id.logon_Button);
        // No server runs in this class, so the logon request fails and the screen stays open.
        waitFor(() -> "无法访问服务器，请稍后再试。".equals(toast()));
        assertFalse(denglu.isFinishing());
    }

    @Test
    public void freeModeOpensListAsNotLoggedIn() throws Exception {
        Denglu denglu = start(Denglu.class);
        click(denglu, R.id.freelogon_Button);
        // Free mode warns that backup and import are unavailable, then opens the list as the
        // not-logged-in user.
        assertTrue(dialogMessage().contains("无法使用备份和导入功能"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(denglu.isFinishing());
        MainActivity main = (MainActivity) follow(denglu);
        assertEquals("用户：未登录", ((TextView) main.findViewById(R.id.currentuser_textview)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeavingAndProgressFills() throws Exception {
        Denglu denglu = start(Denglu.class);
        final CustomizedProgressBar bar = denglu.findViewById(R.id.my_Customizedprogress);
        // The progress bar counts up to 100 on its own, and back is tried only once it is full.
        waitFor(() -> bar.currentCount == 100);

        back(denglu);
        assertEquals("确定要退出叮咚吗？", dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(denglu.isFinishing());
        back(denglu);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(denglu.isFinishing());
    }
}
