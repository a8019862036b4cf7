/*
 * Checks that the manifest's launcher, started through Launch.startLauncher, is the Denglu login
 * screen, and that its phone field hint and three buttons carry the expected labels.
 */
package zhu.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

public class LaunchTest extends AppCase {

    @Test
    public void launcherFromManifestShowsLoginScreen() throws Exception {
        Activity activity = Launch.startLauncher();
        assertTrue(activity instanceof Denglu);
        assertEquals("手机号码", ((EditText) activity.findViewById(R.id.phonenumber_EditText)).getHint().toString());
        assertEquals("获取验证码", ((Button) activity.findViewById(R.id.huoquyanzhengma_Button)).getText().toString());
        assertEquals("登 录", ((Button) activity.findViewById(R.id.logon_Button)).getText().toString());
        assertEquals("免登录", ((Button) activity.findViewById(R.id.freelogon_Button)).getText().toString());
    }
}
