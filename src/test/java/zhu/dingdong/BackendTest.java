/*
 * Starts the local backend as a separate JVM once for the whole class, waits until its port
 * accepts connections, and stops it after the last test. The tests drive the app's screens against
 * that one process. They then read back what it stored over plain HTTP: get fetches a page and
 * requires status 200, and backupOnServer asks for a user's backup as a JSON array. backUpAll
 * repeats the user's taps in the order the list needs them.
 */
package zhu.dingdong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that reach the backend, against its replacement started as the README starts it. */
public class BackendTest extends AppCase {
    static final String PHONE = "13800000000";
    /**
     * The port must match the one startServer polls, and the agreement test expects the app to
     * load its pages from exactly this base address.
     */
    static final String SERVER = "http://127.0.0.1:18080/";
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server's source file directly with the same Java installation that runs the
        // tests; the path is relative to the working directory, and inheritIO sends the server's
        // output into the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/DingdongServer.java")
                .inheritIO().start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A successful connect is the readiness signal; the try block closes the socket again
            // at once.
            try (Socket socket = new Socket("127.0.0.1", 18080)) {
                return;
            } catch (Exception e) {
                // Fails at once if the process has exited, otherwise retries every 100 ms until
                // the 60-second deadline, about 600 attempts at most.
                assertTrue("the server did not start", server.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waiting for the process to end makes sure the port is released before the JVM moves on.
        server.waitFor();
    }

    static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // All bytes are collected first and decoded once at the end, so a UTF-8 character split
        // across two 4096-byte reads still decodes.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The user is URL-encoded because it can be a non-ASCII name such as 未登录; the signature comes
     * from HmacSha1 for the same user.
     */
    static JSONArray backupOnServer(String user) throws Exception {
        return new JSONArray(get(SERVER + "downloaddingdongdata.php?authentificationID="
                + new HmacSha1().getsignature(user) + "&downloaduser=" + URLEncoder.encode(user, "UTF-8")));
    }

    /** A small picture, under the 8 KiB that GZIPUtils buffers. */
    byte[] picture(String name) throws Exception {
        // Fills 3000 bytes with a fixed pattern that depends on the name's length, so exact bytes
        // can be compared later; for "1001.png" (length 8) byte 0 is 8, byte 1 is 39, and byte 9
        // is 287 cast to a byte, which is 31.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        // Written under the same name that the record's picture column holds.
        try (FileOutputStream out = new FileOutputStream(new File(AppContextData.getExternalCacheDir(), name))) {
            out.write(bytes);
        }
        return bytes;
    }

    /** Checks all records in edit mode and backs them up, as the user does. */
    static MainActivity backUpAll() throws Exception {
        // Select all and upload act on the checkboxes that edit mode shows, so edit mode must come
        // first.
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_edit_main);
        menu(main, R.id.action_selectall);
        menu(main, R.id.action_upload);
        return main;
    }

    @Test
    public void logOnStoresUserAndOpensList() throws Exception {
        // The code field becoming focusable is how the login screen signals that a code was
        // requested.
        final Denglu denglu = LoginTest.askCode(PHONE);
        waitFor(() -> denglu.findViewById(R.id.identifyingCode_EditText).isFocusable());
        ((EditText) denglu.findViewById(R.id.identifyingCode_EditText)).setText("1234");
        click(denglu, R.id.logon_Button);
        waitFor(denglu::isFinishing);

        // Logging on stores the number and a non-empty token in the user row kept under the id
        // active@user.
        assertEquals(PHONE, column("select phonenumber from user where userid='active@user' and token<>''"));
        MainActivity main = (MainActivity) follow(denglu);
        assertEquals("用户：" + PHONE, ((TextView) main.findViewById(R.id.currentuser_textview)).getText().toString());
    }

    @Test
    public void backupSendsCheckedRecordsWithPicture() throws Exception {
        AppContextData.setPhonenumber(PHONE);
        byte[] picture = picture("1001.png");
        // One record belongs to PHONE and one to the not-logged-in user, and both are backed up;
        // the ampersand in the title checks that the text survives encoding.
        record("1001", PHONE, "买菜 & 做饭", "2026-12-01 08:00", "0", "", "1001.png");
        record("1002", "未登录", "跑步", "2026-12-02 08:00", "0", "", "");
        backUpAll();
        assertTrue(dialogMessage().contains("上一次的备份将自动清除"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "已成功备份2条记录".equals(toast()));

        JSONArray records = backupOnServer(PHONE);
        assertEquals(2, records.length());
        // The server returns the records in the list's newest-first order, so the later-dated 1002
        // comes first.
        assertEquals("1002", records.getJSONObject(0).getString("documentid"));
        assertEquals("1001", records.getJSONObject(1).getString("documentid"));
        assertEquals("", records.getJSONObject(0).getString("USER_IMAGE_FILE"));
        // The picture travels as URL-encoded gzip data; ISO-8859-1 maps each character back to one
        // byte unchanged, and unzipping must give the original 3000 bytes.
        assertArrayEquals(picture, GZIPUtils.uncompress(URLDecoder.decode(
                records.getJSONObject(1).getString("USER_IMAGE_FILE"), "UTF-8").getBytes("ISO-8859-1")));
    }

    @Test
    public void backupRefusesNothingOrTooManyChecked() throws Exception {
        // A separate number keeps this test's server check apart from the backups made for PHONE.
        AppContextData.setPhonenumber("13900000000");
        record("2001", "13900000000", "一", "2026-12-01 08:00", "0", "", "");
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_edit_main);
        menu(main, R.id.action_upload);
        assertEquals("请先勾选要备份的数据。", dialogMessage());

        // Together with record 2001 this makes 101 records, one more than the limit, so the upload
        // is refused.
        for (int i = 0; i < 100; i++) {
            record("3" + i, "13900000000", "多", "2026-12-01 08:00", "0", "", "");
        }
        backUpAll();
        assertEquals("要备份的数据不能多于100条。", dialogMessage());
        // Gives any upload that did start time to arrive before the server is asked.
        Thread.sleep(300);
        assertEquals(0, backupOnServer("13900000000").length());
    }

    @Test
    public void backupAndImportRefusedInFreeMode() throws Exception {
        record("2002", "未登录", "一", "2026-12-01 08:00", "0", "", "");
        // Set after the record is stored but before the list starts, so the list opens in free
        // mode.
        AppContextData.setPhonenumber("未登录");
        MainActivity main = backUpAll();
        assertEquals("未登录用户无法备份数据。", dialogMessage());
        menu(main, R.id.action_cancel);
        menu(main, R.id.action_download);
        assertEquals("未登录用户无法导入备份数据。", dialogMessage());
        Thread.sleep(300);
        assertEquals(0, backupOnServer("未登录").length());
    }

    @Test
    public void importAddsNewRecordsAndPictureOnly() throws Exception {
        AppContextData.setPhonenumber(PHONE);
        byte[] picture = picture("4001.png");
        record("4001", PHONE, "带图 记录", "2026-12-01 08:00", "0", "", "4001.png");
        record("4002", PHONE, "本机", "2026-12-02 08:00", "0", "", "");
        backUpAll();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "已成功备份2条记录".equals(toast()));

        // A fresh install that holds one of the records, changed, and no pictures.
        db().delete("dingdong", null, null);
        new File(AppContextData.getExternalCacheDir(), "4001.png").delete();
        // Record 4002 already exists locally with a changed title, so the import must keep it and
        // add only 4001.
        record("4002", PHONE, "本机改过", "2026-12-02 08:00", "0", "", "");
        final MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_download);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "已成功导入1条记录".equals(toast()));

        assertEquals(2, ((ListView) main.findViewById(R.id.todo_listView)).getAdapter().getCount());
        assertEquals("带图 记录", column("select title from dingdong where documentid='4001'"));
        assertEquals("本机改过", column("select title from dingdong where documentid='4002'"));
        // The import also writes the picture file back with its original bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(AppContextData.getExternalCacheDir(), "4001.png").toPath()));
    }

    @Test
    public void agreementAndCompanyPagesAreServedAndShown() throws Exception {
        Denglu denglu = start(Denglu.class);
        // The agreement link opens Agreement; the URL its WebView loaded is checked and then
        // fetched from the server to see that the page is really served.
        click(denglu, R.id.agreement_TextView);
        Agreement agreement = (Agreement) follow(denglu);
        assertEquals("用户使用协议", ((TextView) agreement.findViewById(R.id.agreement_title)).getText().toString());
        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webView)).getLastLoadedUrl();
        assertEquals(SERVER + "agreement.php", url);
        assertTrue(get(url).contains("用户使用协议"));

        // The company link reuses Agreement with another title and the server's root address.
        click(denglu, R.id.appcoast);
        agreement = (Agreement) follow(denglu);
        assertEquals("示例公司网站", ((TextView) agreement.findViewById(R.id.agreement_title)).getText().toString());
        url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webView)).getLastLoadedUrl();
        assertEquals(SERVER, url);
        assertTrue(get(url).contains("示例公司"));
    }
}
