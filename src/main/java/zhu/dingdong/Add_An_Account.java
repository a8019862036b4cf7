/*
 * Creates, shows or edits one reminder row in the "dingdong" table, keyed by a document id. All
 * screen state is held in the static AppContextData: the mode flag ("new", "edit" or "show"), the
 * id, the typed values, the reminder flag and time, and the image name. setViewValues draws the
 * form from that state. keepInputs copies typed text back into it first, so each redraw keeps what
 * was typed. Saving inserts or updates the row and, for a future reminder time, schedules a
 * one-shot AlarmManager broadcast to AlarmReceiver. A camera or gallery picture becomes a scaled
 * PNG named after the document in the external cache dir.
 */
package zhu.dingdong;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One onClick serves the form views, the cancel view and the camera, album and cancel buttons of
 * the photo popup, all matched by view id.
 */
public class Add_An_Account extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set by onPermissionRequests and called from there or from onRequestPermissionsResult; a
     * newer request replaces the stored callback.
     */
    private OnBooleanListener onPermissionListener;
    private  LinearLayout baseContent ;
    /**
     * Null until the load-picture menu item runs; the popup's camera, photo and cancel cases
     * dismiss it.
     */
    private SelectPhotoPopupWindow selectPhotoPopupWindow;
    /**
     * Grey overlay made visible while a popup is open; tapping it closes the popups and hides it
     * again.
     */
    private  View mViewMask;
    MyDatabaseHelper dbHelper;
    /**
     * Writable database opened in onCreate; setViewValues reads from it in show mode and the save
     * item writes to it.
     */
    SQLiteDatabase db;
    Intent intent;
    TextView toptext_TextView;
    EditText title;
    EditText num_a;
    EditText num_b;
    EditText num_c;
    TextView bellDateTime;
    CheckBox remindflag;
    ImageView pic_1;
    ImageButton select_dingdongdatetime;
    private DraftPopupWindow mDraftPopupWindow;
    ImageButton del_pic;
    Spinner dingdong_model;

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private final int INSERTIMG_CODE = 502;
    /**
     * Target the camera writes into: a file Uri below Android N, or a FileProvider content Uri
     * from N on.
     */
    public Uri imageUriFromCamera;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    public final int GET_IMAGE_BY_CAMERA_U = 5001;

    /**
     * Toolbar menu, assigned before setToolbar runs because setToolbar looks items up on it.
     */
    Menu menu;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden and the window made fullscreen; the Toolbar inside the layout
        // takes its place.
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_an_account);
        // Opens the database "dingdong_db.db" with version 1 through MyDatabaseHelper.
        dbHelper = new MyDatabaseHelper(this,"dingdong_db.db",null,1);
        //define db==========================================================
        db = dbHelper.getWritableDatabase();
        //===================================================================
        //assign  variables to visual elements
        toptext_TextView=this.findViewById(R.id.toptext_TextView);
        title=this.findViewById(R.id.title);
        num_a=this.findViewById(R.id.num_a);
        num_b=this.findViewById(R.id.num_b);
        num_c=this.findViewById(R.id.num_c);
        bellDateTime=this.findViewById(R.id.cur_datetime);
        bellDateTime.setOnClickListener(this);
        remindflag=this.findViewById(R.id.remindflag);
        remindflag.setOnClickListener(this);
        pic_1=this.findViewById(R.id.pic_1);
        pic_1.setOnClickListener(this);
        del_pic=this.findViewById(R.id.del_pic);
        del_pic.setOnClickListener(this);
        select_dingdongdatetime=this.findViewById(R.id.select_dingdongdatetime);
        select_dingdongdatetime.setOnClickListener(this);
        mViewMask=findViewById(R.id.viewMask);
        baseContent = this.findViewById(R.id.editor_base_content);
        mViewMask.setOnClickListener(this);
        // Fills every field from AppContextData, and from the stored row first when the mode is
        // "show".
        setViewValues();
        // Puts the caret after the prefilled title text.
        if (title.isEnabled()) title.setSelection(title.getText().length());
        toolbar=findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_add_an_account);            //加载item资源文件
        menu = toolbar.getMenu();                                   //获得toolbar的菜单
        setToolbar();

        // Handles the toolbar items and returns true for every item, including unknown ids.
        final Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //通过得到MenuItem的id来知道点了哪个item
                switch (item.getItemId()) {
                    case R.id.action_changyongci:
                        // The typed values and the shown reminder time are copied into
                        // AppContextData before the other screen starts, so a later setViewValues
                        // can draw them again.
                        intent = new Intent(Add_An_Account.this, Changyongci_select.class);
                        keepInputs();
                        AppContextData.setDingdong_datetime(bellDateTime.getText().toString().trim());
                        startActivity(intent);
                        break;

                    case R.id.action_edit:
                        // Switching to "edit" keeps the values that show mode loaded into
                        // AppContextData. setToolbar and setViewValues then unlock the fields
                        // without querying the row again.
                        AppContextData.setflag("edit");
                        setToolbar();
                        setViewValues();
                        title.setSelection(title.getText().length());
                        break;

                    case R.id.action_loadpicture:
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the popup opens so it does not cover the
                        // popup. Clicks on the popup's buttons come back to onClick.
                        imm.hideSoftInputFromWindow(title.getWindowToken(),0);
                        //mViewMask设置为可见，作为灰色背景蒙版
                        mViewMask.setVisibility(View.VISIBLE);
                        selectPhotoPopupWindow = PhotoUtilChange.getPicPopupWindow(Add_An_Account.this, Add_An_Account.this, baseContent);
                        mViewMask.setVisibility(View.VISIBLE);
                        break;

                    case R.id.action_save:
                        // A title of only spaces trims to "" and is rejected. The field is cleared
                        // and focused, and nothing is written or left.
                        if(title.getText().toString().trim().equals("")){
                            showNormalDialog("标题不能为空。");
                            title.setText("");
                            title.requestFocus();
                            break;
                        }
                        // The row is built from the field texts and AppContextData. category and
                        // bell are fixed values.
                        ContentValues values = new ContentValues();
                        values.put("documentid", AppContextData.getDocumentid());
                        values.put("phonenumber", AppContextData.getPhonenumber());
                        values.put("title", title.getText().toString().trim());
                        values.put("category", "普通");
                        Date d = new Date();
                        // Creation time at minute precision. The same formatter is reused below to
                        // parse the reminder time, so both use "yyyy-MM-dd HH:mm".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        values.put("creat_datetime", sdf.format(d));
                        // Time and flag come from AppContextData, not from the views. The checkbox
                        // handler and the picker callback keep them current there.
                        values.put("dingdong_datetime", AppContextData.getDingdong_datetime());
                        values.put("remindflag", AppContextData.getRemindflag());
                        values.put("bell", "yesterday once more");
                        // The three numbers are stored as typed, without the trim the title gets.
                        values.put("num_a", num_a.getText().toString());
                        values.put("num_b", num_b.getText().toString());
                        values.put("num_c", num_c.getText().toString());
                        // The image name is stored only when it is set and the cache PNG exists.
                        // Otherwise "" is stored and the PNG is deleted. So a picture removed with
                        // the delete button loses its file on save, not before.
                        File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
                        if (!AppContextData.getUserImageName().equals("") && file.exists()){
                            values.put("USER_IMAGE_NAME", AppContextData.getUserImageName());
                        }else{
                            values.put("USER_IMAGE_NAME", "");
                            file.delete();
                        }
                        values.put("other","");
                        // "new" inserts a row; any other flag updates the row with this
                        // documentid. The save item is hidden in show mode.
                        if (AppContextData.getflag().equals("new")) {
                            db.insert("dingdong", null, values);
                        } else {
                            db.update("dingdong", values, "documentid=?", new String[]{AppContextData.getDocumentid()});
                        }
                        values.clear();

                        //创建定时提醒
                        if (AppContextData.getRemindflag().equals("1")){
                            long longCurrentDate = System.currentTimeMillis();
                            long longDate = 0;
                            try {
                                Date focusedDate = sdf.parse(AppContextData.getDingdong_datetime());
                                longDate = focusedDate.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (longDate>longCurrentDate){
                                // Using the document id as the intent action makes the intents of
                                // different records differ, besides their request codes.
                                Intent intent = new Intent(AppContextData.getDocumentid());
                                intent.setClass(Add_An_Account.this, AlarmReceiver.class);
                                intent.putExtra("documentid", AppContextData.getDocumentid());
                                intent.putExtra("title", title.getText().toString().trim());

                                //每条记录以documentid作为requestCode，Flag设为FLAG_CANCEL_CURRENT，取消同一记录之前的PendingIntent
                                int pendingIntent_id = (int) Long.parseLong(AppContextData.getDocumentid());
                                PendingIntent sender = PendingIntent.getBroadcast(Add_An_Account.this,pendingIntent_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                                // RTC_WAKEUP takes wall-clock milliseconds, the same base as the
                                // parsed time, and set fires once.
                                am.set(AlarmManager.RTC_WAKEUP, longDate ,sender);            //第一个参数是闹钟类型
                            }
                        }

                        // After saving, the list screen is opened and this activity finished.
                        Intent intent = new Intent(Add_An_Account.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    default:break;
                }

                return true;
            }
        };
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        //取消按钮单独写
        findViewById(R.id.action_cancel).setOnClickListener(this);
    }
//===========================================================================================
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:            //因为这个button不在toolbar上
                // Leaving without a prompt is allowed only when every value held in AppContextData
                // (with the typed inputs copied there first) is empty, or in read-only "show" mode.
                // Otherwise the user must confirm discarding changes.
                keepInputs();
                // Checking the reminder box alone fills in dingdong_datetime. b is then false, and
                // leaving asks for confirmation.
                boolean b=AppContextData.getTitle().equals("") && AppContextData.getNum_a().equals("") && AppContextData.getNum_b().equals("") && AppContextData.getNum_c().equals("") && AppContextData.getUserImageName().equals("") && AppContextData.getDingdong_datetime().equals("");
                if(b || AppContextData.getflag().equals("show")){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("注意");
                    builder.setMessage("确定要放弃修改吗？");
                    builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Add_An_Account.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // The negative button does nothing; the dialog closes and the user stays on
                    // the form.
                    builder.setNegativeButton("不放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;

            case R.id.remindflag:
                if (remindflag.isChecked()){
                    AppContextData.setRemindflag("1");
                    // With no time set yet (the text is ""), checking the box fills in the current
                    // time, so a parseable value exists for saving.
                    if (bellDateTime.getText().toString().equals("")){
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String date = sDateFormat.format(new Date());
                        bellDateTime.setText(date);
                        AppContextData.setDingdong_datetime(date);
                    }
                    select_dingdongdatetime.setVisibility(View.VISIBLE);
                    bellDateTime.setVisibility(View.VISIBLE);
                }else{
                    // Unchecking stores "0" but keeps the stored time, so checking again shows the
                    // earlier time.
                    AppContextData.setRemindflag("0");
                    select_dingdongdatetime.setVisibility(View.INVISIBLE);
                    bellDateTime.setVisibility(View.INVISIBLE);
                }
                break;

            // Tapping the time text acts like tapping the bell button.
            case R.id.cur_datetime: onClick(findViewById(R.id.select_dingdongdatetime));break;

            case R.id.select_dingdongdatetime:
                // The picker starts at the current time, not the stored one. The year, month, day,
                // hour and minute are cut from the formatted text at fixed offsets 0–4, 5–7, 8–10,
                // 11–13 and 14–16. The year range runs two years either side of the current year.
                DateTimePicker picker = new DateTimePicker(this, DateTimePicker.HOUR_24);
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = sDateFormat.format(new Date());
                int year =Integer.parseInt(date.substring(0,4));
                int month=Integer.parseInt(date.substring(5,7));
                int day=Integer.parseInt(date.substring(8,10));
                int hour=Integer.parseInt(date.substring(11,13));
                int minute=Integer.parseInt(date.substring(14,16));
                picker.setDateRangeStart(year-2, 1, 1);
                picker.setDateRangeEnd(year+2, 12, 31);
                picker.setTimeRangeStart(0, 0);
                picker.setTimeRangeEnd(23,59);
                picker.setSelectedItem(year, month, day, hour, minute);
                picker.setWeightEnable(true);
                picker.setWheelModeEnable(true);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // Save and setViewValues parse this text with "yyyy-MM-dd HH:mm". If it
                        // does not fit that pattern, the time counts as past.
                        bellDateTime.setText(year + "-" +month+ "-" + day + " " + hour + ":" + minute);
                        AppContextData.setDingdong_datetime(year + "-" +month+ "-" + day + " " + hour + ":" + minute);
                        // Refreshes the bell icon and colour for the new time, keeping what was typed.
                        keepInputs();
                        setViewValues();
                    }
                });
                picker.show();
                break;

            case R.id.del_pic:
                // Without an image name nothing happens; setViewValues hides this button in that
                // case anyway.
                if (! AppContextData.getUserImageName().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("注意");
                    builder.setMessage("确定要删除图片吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the view and the name are cleared. The cache file stays until
                            // save, where the empty name makes it get deleted.
                            pic_1.setImageBitmap(null);
                            pic_1.setImageDrawable(null);
                            AppContextData.setUserImageName("");
                            keepInputs();
                            setViewValues();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;

            case R.id.pic_1:
                // With no image a toast is shown; otherwise the image opens in a dialog.
                if (AppContextData.getUserImageName().equals("")){
                    Toast.makeText(this,"没有添加图片",Toast.LENGTH_SHORT).show();
                }else {
                    smallImgClick(pic_1);
                }
                break;
            case R.id.viewMask:
                // Either popup may be open, so both are checked before the mask is hidden.
                if (mDraftPopupWindow != null && mDraftPopupWindow.isShowing()) {
                    mDraftPopupWindow.dismiss();
                }
                if (selectPhotoPopupWindow != null && selectPhotoPopupWindow.isShowing()) {
                    selectPhotoPopupWindow.dismiss();
                }
                mViewMask.setVisibility(View.GONE);
                break;

            case R.id.btn_upload_pic_popupwindows_camera:// 拍照
                //Android 7.0及以上拍照需要动态获取android.permission.CAMERA权限，并通过FileProvider提供“content://”模式的uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onPermissionRequests(Manifest.permission.CAMERA, new OnBooleanListener() {
                        @Override
                        public void onClick(boolean bln) {
                            if (bln) {//有照相机权限
                                Log.d("MainActivity", "进入权限");
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes straight into <cache>/<documentid>.png,
                                // replacing any earlier picture of this record.
                                File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
                                //现在拍照完成后需要“content:// ”模式而不是“file:// ”模式来获取文件，FileProvider遵循的协议是content
                                imageUriFromCamera = FileProvider.getUriForFile(Add_An_Account.this,"com.example.administrator.w9.fileProvider",file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, GET_IMAGE_BY_CAMERA_U);
                            } else {
                                Toast.makeText(Add_An_Account.this, "请打开使用照相机的权限！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }else{
                    // Below N a plain file Uri is passed to the camera without a runtime
                    // permission check.
                    File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
                    imageUriFromCamera = Uri.fromFile(file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //将拍照结果保存至imageUriFromCamera指向的文件
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
                    startActivityForResult(intent, GET_IMAGE_BY_CAMERA_U);
                }
                // The popup and mask close at once, before any permission answer or camera result
                // arrives.
                selectPhotoPopupWindow.dismiss();
                mViewMask.setVisibility(View.GONE);
                break;

            case R.id.btn_upload_pic_popupwindows_photo:
                // From N on, the gallery opens only after WRITE_EXTERNAL_STORAGE is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//SDK24以上动态申请读写权限
                    onPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, new OnBooleanListener() {
                        @Override
                        public void onClick(boolean bln) {
                            if (bln) {
                                Intent intent1 = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent1, INSERTIMG_CODE);
                            } else {
                                Toast.makeText(Add_An_Account.this, "无法访问相册，请打开读写存储卡权限。", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }else{//SDK24 以下
                    Intent intent1 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent1, INSERTIMG_CODE);
                }
                selectPhotoPopupWindow.dismiss();
                mViewMask.setVisibility(View.GONE);
                break;

            // Closes the popup without choosing a source.
            case R.id.btn_upload_pic_popupwindows_cancel:
                selectPhotoPopupWindow.dismiss();
                mViewMask.setVisibility(View.GONE);
                break;

            default:break;
        }
    }

    //拍照或在相册中选择图片后返回到这里处理结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancelled results are skipped. Any other result reaches keepInputs and
        // setViewValues below, even if neither branch matches.
        if (resultCode != RESULT_CANCELED ) {
            if (resultCode == RESULT_OK && requestCode == GET_IMAGE_BY_CAMERA_U) {
                File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
                // The photo is downsampled toward 240×320 by getLocalImage and written back over
                // the same file with PhotoUtilChange.compressImage at 60. The name is recorded
                // after that.
                PhotoUtilChange.compressImage(getLocalImage(file,240,320), file, 60);
                Bitmap bitmap= BitmapFactory.decodeFile(AppContextData.getExternalCacheDir()+AppContextData.getDocumentid()+".png");
                pic_1.setImageBitmap(bitmap);
                AppContextData.setUserImageName(AppContextData.getDocumentid() + ".png");
            }

            if (resultCode == RESULT_OK && requestCode == INSERTIMG_CODE) {
                // The picked Uri is turned into a file path through the MediaStore DATA column.
                // The file is copied into the cache PNG, then scaled and compressed like a camera
                // photo.
                Uri mOriginalUri = data.getData();// 获得图片的uri
                String imgurl= getRealPathFromURI(mOriginalUri);

                //复制一份图片到临时空间，然后压缩
                try {
                    InputStream fosfrom = new FileInputStream(imgurl);
                    // This string path and the File objects built from getExternalCacheDir and a
                    // name must point to the same file, so the cache dir value must end with a
                    // separator.
                    OutputStream fosto = new FileOutputStream(AppContextData.getExternalCacheDir()+AppContextData.getDocumentid()+".png");
                    byte bt[] = new byte[1024];
                    int c;
                    // read returns -1 at end of stream, which ends the 1 KB copy loop.
                    while ((c = fosfrom.read(bt)) > 0) {
                        fosto.write(bt, 0, c); //将内容写到新文件当中
                    }
                    fosfrom.close();
                    fosto.close();

                    File file = new File(AppContextData.getExternalCacheDir(), AppContextData.getDocumentid() + ".png");
                    PhotoUtilChange.compressImage(getLocalImage(file,240,320), file, 60);
                    Bitmap bitmap=BitmapFactory.decodeFile(AppContextData.getExternalCacheDir()+AppContextData.getDocumentid()+".png");
                    pic_1.setImageBitmap(bitmap);
                    AppContextData.setUserImageName(AppContextData.getDocumentid() + ".png");
                } catch (Exception e) {
                    Toast.makeText(this,"选择图片失败，请打开读写存储卡权限！",Toast.LENGTH_LONG).show();
                }
            }

            // Runs for every non-cancelled result so the thumbnail and the delete button reflect
            // the new image name. What was typed is kept first.
            keepInputs();
            setViewValues();
        }
    }

    /**
     * 创建根据指定宽度进行等比例缩放
     */
    private  Bitmap getLocalImage(File f,int swidth,int sheight) {
        if (f.exists()) {
            try {
                f.setLastModified(System.currentTimeMillis());
                FileInputStream in = new FileInputStream(f);
                //先判断图片是否是大图，根据分辨率决定是否进行压缩处理
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;//为true时只解析宽高，返回null
                // With inJustDecodeBounds this call returns null but fills outWidth and outHeight.
                BitmapFactory.decodeStream(in, null, options);
                //图片的宽高
                int mWidth = options.outWidth;
                int mHeight = options.outHeight;

                //解析到opts的值为null，但outHeight和outWidth取出了值。
                int scale = 1;
                if (mWidth >= mHeight && mWidth > swidth) {
                    scale = mWidth / swidth;
                } else if (mHeight > mWidth && mHeight > sheight) {
                    scale = mHeight / sheight;
                }
                // A fresh Options object is used so inJustDecodeBounds is no longer set and the
                // second pass returns pixels.
                options = new BitmapFactory.Options();

                //不大于1的inSampleSize按1处理
                options.inSampleSize = (int)Math.sqrt(scale);
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                options.inPurgeable = true;

                options.inInputShareable = true;

                //以下为了兼容老版本
                //use Java reflection to access the inNativeAlloc field
                //如果SDK版本改变了，这个方法（反射）拿不到inNativeAlloc对象的
                try {
                    Class optionsClass=Class.forName("android.graphics.BitmapFactory$Options");
                    Field field = optionsClass.getField("inNativeAlloc");
                    field.setBoolean(options, true);
                }catch (Exception e){}
                in.close();

                // The first stream was used up by the size pass, so the file is opened again for
                // the real decode.
                FileInputStream stream2 = new FileInputStream(f);
                Bitmap bitmap = BitmapFactory.decodeStream(stream2,null,options);
                stream2.close();
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            catch (Error e) {
                System.gc();
            }
        }
        // null when the file does not exist or decoding failed.
        return null;
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null,null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * API23之后权限
     */
    public void onPermissionRequests(String permission, OnBooleanListener onBooleanListener) {
        onPermissionListener = onBooleanListener;
        Log.d("MainActivity", "0");
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("MainActivity", "1");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Denied before: asked again, and the answer comes through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            }
        } else {
            onPermissionListener.onClick(true);
            Log.d("MainActivity", "2"+ContextCompat.checkSelfPermission(this,permission));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the only request code this screen uses. An empty grantResults, as after an
        // interrupted request, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                if (onPermissionListener != null) {
                    onPermissionListener.onClick(true);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onClick(false);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens a dialog holding the full image from getView; tapping the image closes it.
     */
    public void smallImgClick(View v) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        ImageView imgView = getView();
        dialog.setView(imgView);
        dialog.show();
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Decodes the file named by the stored image name without further downsampling; that file was
     * already scaled when it was stored.
     */
    private ImageView getView() {
        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = BitmapFactory.decodeFile(AppContextData.getExternalCacheDir()+AppContextData.getUserImageName());
        imgView.setImageBitmap(bitmap);
        return imgView;
    }

    /**
     * Simple message dialog whose only button just closes it.
     */
    private void showNormalDialog(String msg){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示：");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}});
        normalDialog.show();
    }
//======================================================================================

    @Override
    public  boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onClick(findViewById(R.id.action_cancel));
        }
        return false;
    }

    /**
     * Show mode locks the fields and reloads AppContextData from the stored row. Other modes
     * unlock the fields and keep AppContextData as it is. The views are then overwritten from
     * AppContextData, so typed text not yet copied by keepInputs is lost.
     */
    private void setViewValues(){
        if (AppContextData.getflag().equals("show")){
            toptext_TextView.setVisibility(View.GONE);
            setColor(title,false);
            setColor(num_a,false);
            setColor(num_b,false);
            setColor(num_c,false);
            remindflag.setEnabled(false);
            select_dingdongdatetime.setEnabled(false);
            bellDateTime.setEnabled(false);
            String sql = "select * from dingdong where documentid=?";
            String[] selectionArgs = new String[]{AppContextData.getDocumentid()};
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // When no row matches, AppContextData keeps its earlier values.
            if (cursor.moveToFirst()) {
                AppContextData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                AppContextData.setNum_a(cursor.getString(cursor.getColumnIndex("num_a")));
                AppContextData.setNum_b(cursor.getString(cursor.getColumnIndex("num_b")));
                AppContextData.setNum_c(cursor.getString(cursor.getColumnIndex("num_c")));
                AppContextData.setRemindflag(cursor.getString(cursor.getColumnIndex("remindflag")));
                AppContextData.setDingdong_datetime(cursor.getString(cursor.getColumnIndex("dingdong_datetime")));
                AppContextData.setUserImageName(cursor.getString(cursor.getColumnIndex("USER_IMAGE_NAME")));
            }
            cursor.close();
        }else{
            toptext_TextView.setVisibility(View.VISIBLE);
            setColor(title,true);
            setColor(num_a,true);
            setColor(num_b,true);
            setColor(num_c,true);
            remindflag.setEnabled(true);
            select_dingdongdatetime.setEnabled(true);
            bellDateTime.setEnabled(true);
        }
        title.setText(AppContextData.getTitle());
        num_a.setText(AppContextData.getNum_a());
        num_b.setText(AppContextData.getNum_b());
        num_c.setText(AppContextData.getNum_c());
        bellDateTime.setText(AppContextData.getDingdong_datetime());
        // A reminder time in the future gets the bell icon and yellow text; a past or unparseable
        // time (longDate 0) gets the grey icon and grey text.
        if (AppContextData.getRemindflag().equals("1")){
            remindflag.setChecked(true);
            select_dingdongdatetime.setVisibility(View.VISIBLE);
            bellDateTime.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            long longCurrentDate = System.currentTimeMillis();
            long longDate = 0;
            try {
                Date focusedDate = sdf.parse(AppContextData.getDingdong_datetime());
                longDate = focusedDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (longDate>longCurrentDate) {
                select_dingdongdatetime.setImageDrawable(ContextCompat.getDrawable(getApplication(), R.mipmap.bell));
                bellDateTime.setTextColor(Color.YELLOW);
            }else{
                select_dingdongdatetime.setImageDrawable(ContextCompat.getDrawable(getApplication(), R.mipmap.bell_grey));
                bellDateTime.setTextColor(0xb9c7c7c7);
            }
        }else{
            remindflag.setChecked(false);
            select_dingdongdatetime.setVisibility(View.INVISIBLE);
            bellDateTime.setVisibility(View.INVISIBLE);
        }

        // With no image, the thumbnail is cleared and the delete button hidden. With an image, the
        // delete button shows except in show mode.
        if (AppContextData.getUserImageName().equals("")){
            pic_1.setImageDrawable(null);
            pic_1.setImageBitmap(null);
            del_pic.setVisibility(View.INVISIBLE);
        }else {
            // If the named file is missing, decodeFile gives null and the thumbnail is blank.
            Bitmap bitmap = BitmapFactory.decodeFile(AppContextData.getExternalCacheDir() + AppContextData.getUserImageName());
            pic_1.setImageBitmap(bitmap);
            if (AppContextData.getflag().equals("show")) {
                del_pic.setVisibility(View.INVISIBLE);
            }else{
                del_pic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the typed inputs into AppContextData, since setViewValues refills every field from it.
     */
    private void keepInputs() {
        // Trimmed, so trailing spaces typed in a field are gone after the next redraw.
        AppContextData.setTitle(title.getText().toString().trim());
        AppContextData.setNum_a(num_a.getText().toString().trim());
        AppContextData.setNum_b(num_b.getText().toString().trim());
        AppContextData.setNum_c(num_c.getText().toString().trim());
    }

    /**
     * Editable fields get the rounded outline and dark text. Read-only fields lose focusability
     * and get a bottom line and white text; their text stays visible but can't be edited.
     */
    private void setColor(EditText v,boolean b) {
        v.setFocusable(b);
        v.setFocusableInTouchMode(b);
        if(b){
            v.setBackground(getDrawable(R.drawable.rectangle_round_whitelines));
            v.setTextColor(getResources().getColor(R.color.pitch_black));
        }else{
            v.setBackground(getDrawable(R.drawable.rectangle_bottom_line));
            v.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setToolbar() {
        // Show mode offers only the edit item. Every other mode shows the phrase, picture and save
        // items and hides edit.
        if (AppContextData.getflag().equals("show")) {
            menu.findItem(R.id.action_changyongci).setVisible(false);
            menu.findItem(R.id.action_loadpicture).setVisible(false);
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            menu.findItem(R.id.action_changyongci).setVisible(true);
            menu.findItem(R.id.action_loadpicture).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
    }
}
