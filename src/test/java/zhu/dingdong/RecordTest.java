package zhu.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The record screen Add_An_Account, reached from the list as the user reaches it. */
public class RecordTest extends AppCase {

    Add_An_Account newRecord() throws Exception {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_new);
        return (Add_An_Account) follow(main);
    }

    Add_An_Account showRecord(String documentid) throws Exception {
        record(documentid, "未登录", "旧标题", "2026-12-01 08:00", "0", "", "");
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.todo_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return (Add_An_Account) follow(main);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int count() {
        return Integer.parseInt(column("select count(*) from dingdong"));
    }

    @Test
    public void newRecordIsSavedAndListed() throws Exception {
        AppContextData.setPhonenumber("13800000000");
        Add_An_Account add = newRecord();
        type(add, R.id.title, "买菜");
        type(add, R.id.num_a, "12.5");
        menu(add, R.id.action_save);

        assertEquals(1, count());
        Cursor row = db().rawQuery("select * from dingdong", null);
        row.moveToFirst();
        assertEquals(AppContextData.getDocumentid(), row.getString(row.getColumnIndex("documentid")));
        assertEquals("13800000000", row.getString(row.getColumnIndex("phonenumber")));
        assertEquals("普通", row.getString(row.getColumnIndex("category")));
        assertEquals("12.5", row.getString(row.getColumnIndex("num_a")));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.getString(row.getColumnIndex("creat_datetime")).substring(0, 10));
        MainActivity main = (MainActivity) follow(add);
        ListView list = main.findViewById(R.id.todo_listView);
        assertEquals("买菜", ((ToDo_Data) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void blankTitleIsRefused() throws Exception {
        Add_An_Account add = newRecord();
        type(add, R.id.title, "   ");
        menu(add, R.id.action_save);
        assertEquals("标题不能为空。", dialogMessage());
        assertEquals(0, count());
        assertFalse(add.isFinishing());
    }

    @Test
    public void tappedRecordIsShownThenEditedInPlace() throws Exception {
        Add_An_Account add = showRecord("5001");
        assertEquals("旧标题", text(add, R.id.title));
        assertFalse(add.findViewById(R.id.title).isFocusable());
        android.support.v7.widget.Toolbar toolbar = add.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_save).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_loadpicture).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_changyongci).isVisible());

        menu(add, R.id.action_edit);
        assertTrue(add.findViewById(R.id.title).isFocusable());
        type(add, R.id.title, "新标题");
        menu(add, R.id.action_save);
        assertEquals(1, count());
        assertEquals("新标题", column("select title from dingdong where documentid='5001'"));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void futureReminderSetsAlarmThatNotifies() throws Exception {
        Add_An_Account add = newRecord();
        type(add, R.id.title, "开会");
        click(add, R.id.remindflag);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text(add, R.id.cur_datetime));

        click(add, R.id.select_dingdongdatetime);
        View picker = dialog().getWindow().getDecorView();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        find(picker, DatePicker.class).updateDate(year, 0, 15);
        find(picker, TimePicker.class).setCurrentHour(9);
        find(picker, TimePicker.class).setCurrentMinute(5);
        answer(AlertDialog.BUTTON_POSITIVE);
        String when = year + "-01-15 09:05";
        assertEquals(when, text(add, R.id.cur_datetime));

        menu(add, R.id.action_save);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime(), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("开会", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pastReminderSetsNoAlarm() throws Exception {
        Add_An_Account add = newRecord();
        type(add, R.id.title, "过去");
        click(add, R.id.remindflag);
        menu(add, R.id.action_save);
        assertEquals("1", column("select remindflag from dingdong"));
        assertNull(shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    PopupWindow openPicturePopup(Add_An_Account add) {
        menu(add, R.id.action_loadpicture);
        assertEquals(View.VISIBLE, add.findViewById(R.id.viewMask).getVisibility());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void cameraPictureIsShrunkShownEnlargedAndSaved() throws Exception {
        Add_An_Account add = newRecord();
        type(add, R.id.title, "拍照");
        openPicturePopup(add).getContentView().findViewById(R.id.btn_upload_pic_popupwindows_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        add.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.administrator.w9.fileProvider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/" + AppContextData.getDocumentid() + ".png"));

        // The camera writes its picture where EXTRA_OUTPUT points.
        File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
        picture(960, 1280).renameTo(file);
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(480, bounds.outWidth);
        assertNotNull(((ImageView) add.findViewById(R.id.pic_1)).getDrawable());
        assertEquals(View.VISIBLE, add.findViewById(R.id.del_pic).getVisibility());

        click(add, R.id.pic_1);
        assertNotNull(((ImageView) shadowOf(dialog()).getView()).getDrawable());

        menu(add, R.id.action_save);
        assertEquals(file.getName(), column("select USER_IMAGE_NAME from dingdong"));
        assertTrue(file.exists());
    }

    /** The media store, as far as the album answers a picked picture's path. */
    public static class Album extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void albumPictureIsCopiedThenDeletedOnAskAndOnSave() throws Exception {
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Album.path = picture(960, 720).getPath();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Add_An_Account add = newRecord();
        type(add, R.id.title, "相册");
        openPicturePopup(add).getContentView().findViewById(R.id.btn_upload_pic_popupwindows_photo).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
        assertEquals(480, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertNotNull(((ImageView) add.findViewById(R.id.pic_1)).getDrawable());
        assertEquals(file.getName(), AppContextData.getUserImageName());

        click(add, R.id.del_pic);
        assertEquals("确定要删除图片吗？", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", AppContextData.getUserImageName());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.del_pic).getVisibility());
        menu(add, R.id.action_save);
        assertEquals("", column("select USER_IMAGE_NAME from dingdong"));
        assertFalse(file.exists());
    }

    @Test
    public void picturePopupClosesByCancelAndByMask() throws Exception {
        Add_An_Account add = newRecord();
        PopupWindow popup = openPicturePopup(add);
        popup.getContentView().findViewById(R.id.btn_upload_pic_popupwindows_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, add.findViewById(R.id.viewMask).getVisibility());

        popup = openPicturePopup(add);
        click(add, R.id.viewMask);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, add.findViewById(R.id.viewMask).getVisibility());
    }

    @Test
    public void cancelLeavesAtOnceWhenEmptyOrShown() throws Exception {
        Add_An_Account add = newRecord();
        click(add, R.id.action_cancel);
        assertTrue(add.isFinishing());
        assertTrue(follow(add) instanceof MainActivity);

        add = showRecord("6001");
        back(add);
        assertTrue(add.isFinishing());
    }

    @Test
    public void backAsksBeforeDiscardingEdits() throws Exception {
        Add_An_Account add = newRecord();
        type(add, R.id.title, "未保存");
        click(add, R.id.action_cancel);
        assertEquals("确定要放弃修改吗？", dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());

        add = showRecord("7001");
        menu(add, R.id.action_edit);
        back(add);
        assertEquals("确定要放弃修改吗？", dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());
        click(add, R.id.action_cancel);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertTrue(follow(add) instanceof MainActivity);
    }
}
