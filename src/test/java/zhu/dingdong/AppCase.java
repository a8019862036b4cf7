/*
 * Base class for Robolectric tests that drive the app's screens as a user would. Most helpers act
 * and then idle the main looper, so posted work runs before the test checks the result. waitFor
 * repeats that until a condition holds, for answers from worker threads. db, record and column
 * read and write the app's own SQLite table, so a test can set up records and check what screens
 * stored.
 */
package zhu.dingdong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests do as a user: start screens, follow the screens they start, tap menu items and
 * dialog buttons, and wait for answers that come from other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() {
        // AppContextData's values are static and outlive one test's app.
        AppContextData.setAllVarEmpty();
        // setAllVarEmpty keeps the phone number, so it is cleared separately and each test starts
        // signed out.
        AppContextData.setPhonenumber("");
    }

    static <T extends Activity> T start(Class<T> activity) {
        // setup drives the activity through create, start and resume, so its views exist when the
        // test uses them.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the activity that the given one started last, resolved as Android resolves it. */
    Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // An implicit intent has no component, so the package manager picks the activity. The test
        // fails if no activity matches.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing answers " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The new activity gets the original intent, so it sees the extras the first screen sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        // Fails the test when the item is hidden, because a user could not tap a hidden item.
        assertTrue(item.getTitle() + " is not shown", item.isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void longPress(ListView list, int position) {
        // getChildAt counts visible rows, so the index matches the adapter position only while the
        // list shows its first row at the top.
        View row = list.getChildAt(position);
        // The long-click listener is called directly with the row and its adapter id, as the
        // ListView would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        idle();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static AlertDialog dialog() {
        // This is the latest dialog shown anywhere in the test, not one tied to a given activity.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps a button of the latest dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        // Runs every task queued on the main looper, including Handler posts from other threads
        // that arrived before this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds. The idle between checks lets main-looper posts
        // from worker threads run, such as the result of a finished HTTP request.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private MyDatabaseHelper helper;

    SQLiteDatabase db() {
        if (helper == null) {
            // Uses the same file name and version as the app's import code, so tests read and
            // write the same table. Each test object keeps one helper.
            helper = new MyDatabaseHelper(app, "dingdong_db.db", null, 1);
        }
        return helper.getWritableDatabase();
    }

    /** A record as Add_An_Account saves it. */
    void record(String documentid, String phonenumber, String title, String creat_datetime, String remindflag,
                String dingdong_datetime, String image) {
        ContentValues values = new ContentValues();
        values.put("documentid", documentid);
        values.put("phonenumber", phonenumber);
        values.put("title", title);
        // Fields that a test does not pass get fixed values.
        values.put("category", "普通");
        values.put("creat_datetime", creat_datetime);
        values.put("dingdong_datetime", dingdong_datetime);
        values.put("remindflag", remindflag);
        values.put("bell", "yesterday once more");
        values.put("num_a", "1");
        values.put("num_b", "2");
        values.put("num_c", "x");
        values.put("USER_IMAGE_NAME", image);
        values.put("other", "");
        db().insert("dingdong", null, values);
    }

    String column(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        // Returns the first column of the first row, or null when the query matches nothing.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
