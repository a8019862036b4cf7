/*
 * Fills the database directly with record(), sets the current user, starts MainActivity, and
 * checks what its list, toolbar menu and dialogs show. It also follows the list into the search,
 * calendar, chart, about and share screens. Each small helper reads one thing: rows the list view,
 * title an adapter item's title, visible whether a toolbar item shows, box a row's checkbox. The
 * tests choose dates so that the list's newest-first order puts a known record at each position.
 */
package zhu.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The main list and the screens it opens. */
public class ListTest extends AppCase {
    static final String PHONE = "13800000000";

    MainActivity list(String user) {
        // The user must be set before the activity starts, because the list shows only that user's
        // and free-mode records.
        AppContextData.setPhonenumber(user);
        return start(MainActivity.class);
    }

    static ListView rows(MainActivity main) {
        return main.findViewById(R.id.todo_listView);
    }

    static String title(MainActivity main, int position) {
        return ((ToDo_Data) rows(main).getAdapter().getItem(position)).getTitle();
    }

    static boolean visible(MainActivity main, int item) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    static CheckBox box(MainActivity main, int position) {
        // getChildAt counts laid-out rows rather than adapter positions; with the two or three
        // rows used here every row is on screen, so the two agree.
        return rows(main).getChildAt(position).findViewById(R.id.item_checkbox);
    }

    @Test
    public void listShowsUserAndFreeRecordsNewestFirstWithBells() throws Exception {
        // Three owners: PHONE, another number and free mode. Only PHONE's record and the free
        // record show, newest first, so 免登录的 (12-03) comes before 我的 (12-01).
        record("1", PHONE, "我的", "2026-12-01 08:00", "1", "2099-01-01 08:00", "");
        record("2", "13900000000", "别人的", "2026-12-02 08:00", "0", "", "");
        record("3", "未登录", "免登录的", "2026-12-03 08:00", "0", "", "");
        MainActivity main = list(PHONE);
        assertEquals(2, rows(main).getAdapter().getCount());
        assertEquals("免登录的", title(main, 0));
        assertEquals("我的", title(main, 1));
        // Only record 1, stored with "1" and a 2099 time, shows its bell; the other row's bell is
        // INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, rows(main).getChildAt(0).findViewById(R.id.dingdong_ImageButton).getVisibility());
        View bell = rows(main).getChildAt(1).findViewById(R.id.dingdong_ImageButton);
        assertEquals(View.VISIBLE, bell.getVisibility());

        // Tapping the bell toasts the title, and tapping the time toasts the stored 2099 time.
        bell.performClick();
        assertTrue(toast().contains("标题是：我的"));
        rows(main).getChildAt(1).findViewById(R.id.dingdong_datetime).performClick();
        assertTrue(toast().contains("2099-01-01 08:00"));
    }

    @Test
    public void emptyListShowsTip() {
        MainActivity main = list(PHONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_tip_TextView).getVisibility());
        // With no rows the tip replaces the list, which is GONE rather than just empty.
        assertEquals(View.GONE, rows(main).getVisibility());
    }

    MainActivity twoRecords() {
        record("1", PHONE, "一", "2026-12-01 08:00", "0", "", "");
        record("2", PHONE, "二", "2026-12-02 08:00", "0", "", "");
        return list(PHONE);
    }

    @Test
    public void editModeSelectsAndSwapsMenu() throws Exception {
        MainActivity main = twoRecords();
        // Edit mode shows the checkboxes and swaps the menu: new is hidden and delete is shown.
        menu(main, R.id.action_edit_main);
        assertEquals(View.VISIBLE, box(main, 0).getVisibility());
        assertFalse(visible(main, R.id.action_new));
        assertTrue(visible(main, R.id.action_selectdelet));

        menu(main, R.id.action_selectall);
        assertTrue(box(main, 0).isChecked() && box(main, 1).isChecked());
        menu(main, R.id.action_selectnone);
        assertFalse(box(main, 0).isChecked() || box(main, 1).isChecked());
        box(main, 0).performClick();
        // Row 0 was checked by hand, so invert leaves only row 1 checked.
        menu(main, R.id.action_selectinvert);
        assertFalse(box(main, 0).isChecked());
        assertTrue(box(main, 1).isChecked());

        menu(main, R.id.action_cancel);
        assertEquals(View.GONE, box(main, 0).getVisibility());
        assertTrue(visible(main, R.id.action_new));
        // A long press enters edit mode again; row 1, checked before cancel, comes back unchecked,
        // so leaving edit mode drops the marks.
        longPress(rows(main), 0);
        assertEquals(View.VISIBLE, box(main, 0).getVisibility());
        assertFalse(box(main, 1).isChecked());
    }

    @Test
    public void deleteAsksThenRemovesCheckedRecordsAndPictures() throws Exception {
        record("1", PHONE, "留下", "2026-12-01 08:00", "0", "", "");
        // Record 2 is the newer one, so it is row 0, the row checked below, and its picture file
        // must be deleted with it.
        record("2", PHONE, "删掉", "2026-12-02 08:00", "0", "", "2.png");
        File picture = new File(AppContextData.getExternalCacheDir(), "2.png");
        assertTrue(picture.createNewFile());
        MainActivity main = list(PHONE);
        menu(main, R.id.action_edit_main);
        box(main, 0).performClick();
        menu(main, R.id.action_selectdelet);
        assertEquals("确定删除吗？", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("已成功删除1条记录", toast());
        // group_concat joins all remaining titles, so a lone 留下 means exactly one row is left.
        assertEquals("留下", column("select group_concat(title) from dingdong"));
        assertFalse(picture.exists());
        assertEquals(1, rows(main).getAdapter().getCount());
        // After deleting, the list leaves edit mode and the normal menu returns.
        assertTrue(visible(main, R.id.action_new));
    }

    @Test
    public void deleteCancelledDeletesNothing() throws Exception {
        MainActivity main = twoRecords();
        menu(main, R.id.action_edit_main);
        menu(main, R.id.action_selectall);
        menu(main, R.id.action_selectdelet);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", column("select count(*) from dingdong"));
        assertEquals(2, rows(main).getAdapter().getCount());
    }

    @Test
    public void searchPicksDatesOnCalendarAndFiltersToEndDay() throws Exception {
        Calendar now = Calendar.getInstance();
        // Dates are built from the current month because the search screen's default range runs
        // from 1 January of this year to the last day of this month.
        String month = new SimpleDateFormat("yyyy-MM").format(now.getTime());
        // The 23:59 record on the 15th must match and the 00:00 one on the 16th must not, so an
        // end date covers its whole day; 游泳 fails the title filter.
        record("1", PHONE, "跑步 早", month + "-15 23:59", "0", "", "");
        record("2", PHONE, "跑步 晚", month + "-16 00:00", "0", "", "");
        record("3", PHONE, "游泳", month + "-15 08:00", "0", "", "");
        MainActivity main = list(PHONE);
        menu(main, R.id.action_search);
        Search search = (Search) follow(main);
        assertEquals(now.get(Calendar.YEAR) + "-01-01", RecordTest.text(search, R.id.search_startdate_tv));
        assertEquals(month + "-" + now.getActualMaximum(Calendar.DAY_OF_MONTH), RecordTest.text(search, R.id.search_enddate_tv));

        RecordTest.type(search, R.id.search_title_tv, "跑步");
        // The start date's calendar shows January here, so picking day 2 gives the 2nd of January.
        search = pickDay(search, R.id.search_startdate_btn, "2");
        assertEquals(now.get(Calendar.YEAR) + "-01-02", RecordTest.text(search, R.id.search_startdate_tv));
        search = pickDay(search, R.id.search_enddate_btn, "15");
        assertEquals(month + "-15", RecordTest.text(search, R.id.search_enddate_tv));
        // Returning from the calendar keeps the other date and the typed title.
        assertEquals(now.get(Calendar.YEAR) + "-01-02", RecordTest.text(search, R.id.search_startdate_tv));
        assertEquals("跑步", RecordTest.text(search, R.id.search_title_tv));

        click(search, R.id.action_searchstart_tv);
        main = (MainActivity) follow(search);
        assertEquals(1, rows(main).getAdapter().getCount());
        assertEquals("跑步 早", title(main, 0));
    }

    /** Opens the calendar by a date button of Search and taps a day of the month it shows. */
    Search pickDay(Search search, int button, String day) throws Exception {
        click(search, button);
        Activity calendar = follow(search);
        GridView days = calendar.findViewById(R.id.calendar_grid);
        // Cells are matched by their item string, and every match is clicked, not only the first.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            if (day.equals(days.getAdapter().getItem(i))) {
                days.performItemClick(null, i, i);
            }
        }
        // The calendar hands back a new Search, which the caller must use from then on.
        return (Search) follow(calendar);
    }

    @Test
    public void searchWithNoMatchShowsTip() throws Exception {
        record("1", PHONE, "跑步", "2026-12-01 08:00", "0", "", "");
        AppContextData.setPhonenumber(PHONE);
        // Supplies the extras that Search would send, so only MainActivity's filtering is
        // exercised; nothing matches 游泳, so the tip shows.
        Intent intent = new Intent(app, MainActivity.class).putExtra("search_title", "游泳")
                .putExtra("startdatetime", "2026-01-01").putExtra("enddatetime", "2026-12-31");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_tip_TextView).getVisibility());
    }

    @Test
    public void chartPlotsNumbersInCreationOrder() throws Exception {
        MainActivity main = twoRecords();
        menu(main, R.id.action_chart);
        LineChartActivity chart = (LineChartActivity) follow(main);
        LineChart view = (LineChart) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        // The x labels are the records' creation dates as month-day, in creation order; the
        // asserts then pin three data sets by set and index.
        assertEquals("[12-01, 12-02]", view.getData().getXVals().toString());
        List<ILineDataSet> sets = view.getData().getDataSets();
        assertEquals(3, sets.size());
        assertEquals(1f, sets.get(0).getValues().get(1).getVal(), 0f);
        assertEquals(2f, sets.get(1).getValues().get(0).getVal(), 0f);
        assertEquals(0f, sets.get(2).getValues().get(0).getVal(), 0f);
    }

    @Test
    public void shareChooserAndAbout() throws Exception {
        MainActivity main = list(PHONE);
        menu(main, R.id.action_share);
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, and its text
        // names the app.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("叮咚"));

        menu(main, R.id.action_about);
        About about = (About) follow(main);
        assertEquals("版本 1.0", RecordTest.text(about, R.id.about_version));
    }

    @Test
    public void logoutClearsTokenAndCloses() throws Exception {
        // A logged-in user row with a token makes the menu item read 注销; confirming empties the
        // token and closes the list.
        db().execSQL("insert into user (userid, phonenumber, token) values ('active@user', ?, 'token1')", new Object[]{PHONE});
        MainActivity main = list(PHONE);
        assertEquals("注销", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_logout).getTitle());
        menu(main, R.id.action_logout);
        assertEquals("确定要注销当前登录用户并退出吗？", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals("", column("select token from user where userid='active@user'"));
    }

    @Test
    public void logoutWhenNotLoggedInOnlyExits() throws Exception {
        MainActivity main = list("未登录");
        // In free mode the same item reads 退出 and only asks whether to quit; answering no keeps
        // the activity.
        assertEquals("退出", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_logout).getTitle());
        menu(main, R.id.action_logout);
        assertEquals("确定要退出程序吗？", dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingList() throws Exception {
        MainActivity main = list(PHONE);
        // Back asks first: no keeps the list open, and yes finishes it.
        back(main);
        assertEquals("确定要退出程序吗？", dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        back(main);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionIsAskedForAndAnEmptyAnswerIsARefusal() {
        MainActivity main = list(PHONE);
        final List<Boolean> answers = new ArrayList<>();
        // Another permission's rationale state must not stand for the asked one's.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // The callback collects answers; none arrives until the prompt is answered, and CAMERA is
        // the permission that gets requested.
        main.onPermissionRequests(Manifest.permission.CAMERA, answers::add);
        assertTrue(answers.isEmpty());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A prompt that the user cancels answers with empty arrays.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        // The empty answer is reported as one refusal.
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void forgottenPasswordScreenOpens() {
        Wangjimima screen = start(Wangjimima.class);
        // The screen's title is the first child of its root layout inside the content view.
        assertEquals("忘记密码", ((TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
