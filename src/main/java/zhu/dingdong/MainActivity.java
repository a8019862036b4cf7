package zhu.dingdong;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zhu.dingdong.backup_dingdongdata.DownloadDataFromPHP;
import zhu.dingdong.backup_dingdongdata.UploadDataToPHP;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ToDo_Data_Adapter.Callback {

    ListView listView;
    MyDatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Replaced by a new list on each list_items call, so all isCheck selections are lost whenever
     * the list reloads.
     */
    List<ToDo_Data> ToDo_List;
    /**
     * Recreated by each list_items call with isCheckBoxVisible set to false, so a reload always
     * leaves edit mode on the adapter side.
     */
    ToDo_Data_Adapter myAdapter;
    /**
     * Reused as a scratch reference by list_items and the click handlers; it holds whichever row
     * was touched last.
     */
    ToDo_Data ToDo_List_item;
    /**
     * Shared by the menu handlers and list_items; list_items sets it to getIntent() to read the
     * search extras, so a menu handler that later sets it overwrites that reference.
     */
    Intent intent;
    /**
     * Toolbar menu taken in onCreate; setToolbar and the delete and upload handlers look up items
     * in it, so it must be set before setToolbar first runs.
     */
    Menu menu;
    TextView currentuser_textview;
    Toolbar toolbar;
    TextView text_tip_TextView;
    /**
     * Ascending-order copy of the list query with the same search clause, handed to the chart
     * screen. It keeps both ? placeholders, so whoever runs it has to bind the two phone-number
     * values in the same order as list_items does.
     */
    String extra_sql;

    List<String> filePathList = new ArrayList<>();//最后传到网站保存的图片文件路径，本地文件路径

    //以下系统自动申请权限的方法使用的东西
    private OnBooleanListener onPermissionListener;//申请系统权限的时候使用的接口
    /**
     * Registered in onCreate and unregistered in onDestroy, so between those two calls each
     * broadcast with this action reloads the list from the database.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        //接收广播：刷新主页面列表
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshMainActivity")) {
                list_items();
            }
        }
    };//刷新主页面的接收器


    /**
     * The order of steps matters: setToolbar needs menu and currentuser_textview already set, and
     * list_items at the end needs db, listView and text_tip_TextView, which are set just before
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        //隐藏顶上的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshMainActivity");
        // Paired with unregisterReceiver in onDestroy; registering here without that call would
        // leave the receiver attached after the activity is gone.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);


        //为顶栏的显示布置当前登录用户
        currentuser_textview = findViewById(R.id.currentuser_textview);
        // Shows the phone number from AppContextData, or the "未登录" sentinel when no user is logged
        // in.
        currentuser_textview.setText("用户：" + AppContextData.getPhonenumber());

        //顶栏toolbar设置
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        //通过反射启用Menu Icon显示
        menu = toolbar.getMenu();//获取实例化Menu


        // Only when the menu is the support MenuBuilder class, its hidden
        // setOptionalIconsVisible(true) is called through reflection so overflow items show their
        // icons; any exception is swallowed and the menu simply shows no icons.
        if (menu.getClass() == MenuBuilder.class) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {

            }
        }

        //进入页面先设定顶栏显示普通模式

        setToolbar(false);

        // One listener serves every menu item id; it returns true for all ids, including ids with
        // no case, so every click counts as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //一级菜单的Item对应的功能需要在这里分别加上
                switch (item.getItemId()) {
                    // New record: AppContextData is reset, the flag "new" is set and a fresh
                    // document id is made from System.currentTimeMillis() as a decimal string. The
                    // main page is finished after starting the editor.
                    case R.id.action_new://如果是新建记录
                        intent = new Intent(MainActivity.this, Add_An_Account.class);

                        //设置标记存到AppContextData里面，在记录集录入页面里使用这个变量进行新建、删除、修改、查看等操作的判断
                        AppContextData.setAllVarEmpty();
                        // The reset runs before these setters, so whatever setAllVarEmpty clears,
                        // the flag and document id written next stay in place for the editor
                        // screen.
                        AppContextData.setflag("new");
                        //新建记录给记录集录入页面传DocumentID过去
                        AppContextData.setDocumentid(Long.toString(System.currentTimeMillis()));
                        startActivity(intent);
                        finish();//跳到下一个页面后关闭主页面
                        break;

                    // Search: same reset as for a new record, then the flag "search" with no
                    // document id; the search result comes back later as Intent extras read by
                    // list_items.
                    case R.id.action_search://如果是搜索记录
                        intent = new Intent(MainActivity.this, Search.class);
                        //设置标记存到AppContextData里面，在记录集录入页面里使用这个变量进行新建、删除、修改、查看等操作的判断
                        AppContextData.setAllVarEmpty();
                        AppContextData.setflag("search");


                        startActivity(intent);
                        finish();
                        break;

                    // Enters edit mode: checkboxes are shown, setToolbar swaps in the edit-mode
                    // items, and the list is redrawn.
                    case R.id.action_edit_main://如果是切换为编辑页面
                        myAdapter.isCheckBoxVisible = true;
                        setToolbar(myAdapter.isCheckBoxVisible);
                        myAdapter.notifyDataSetChanged();
                        break;
                    // Uses a local Intent that hides the intent field and passes extra_sql as
                    // built by the last list_items call.
                    case R.id.action_chart: {//如果是查看图表报告
                        Intent intent = new Intent(MainActivity.this, LineChartActivity.class);
                        //传给报告页面的sql语句由此传过去
                        intent.putExtra("extra_sql", extra_sql);
                        startActivity(intent);
                        break;
                    }
                    case R.id.action_selectall://如果是全选
                        for (int i = 0; i < ToDo_List.size(); i++) {
                            ToDo_List.get(i).isCheck = true;
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    // Invert flips each flag; for example flags true, false, false become false,
                    // true, true.
                    case R.id.action_selectinvert://如果是反选
                        //逐行判断选择框的状态进行反选
                        for (int i = 0; i < ToDo_List.size(); i++) {
                            if (ToDo_List.get(i).isCheck) {
                                ToDo_List.get(i).isCheck = false;
                            } else {
                                ToDo_List.get(i).isCheck = true;
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    // Clears isCheck on every item and redraws.
                    case R.id.action_selectnone://如果是清空全部选择框
                        for (int i = 0; i < ToDo_List.size(); i++) {
                            ToDo_List.get(i).isCheck = false;
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    // Delete asks for confirmation first; nothing is removed unless the positive
                    // button is pressed.
                    case R.id.action_selectdelet://如果是删除记录
                        //安全警告弹窗——————————————————————
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        // 设置Dialog的图片、标题、描述信息
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle("注意，删除后不可恢复！");
                        builder.setMessage("确定删除吗？");
                        // 积极按钮，用于执行删除操作
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //确定要删除后，开始匹配数据库记录和选择状态，一行一行从数据库里删除掉
                                int delcount = 0;
                                // For each checked item, its image file is removed if present and
                                // its rows are deleted by documentid. delcount counts checked
                                // items, not the row count db.delete returns, so three checked
                                // items always report 3.
                                for (int i = 0; i < ToDo_List.size(); i++) {
                                    if (ToDo_List.get(i).isCheck) {
                                        // The image name is the document id plus ".png" inside
                                        // AppContextData.getExternalCacheDir(); for document id
                                        // "123" that is "123.png".
                                        File deletefile = new File(AppContextData.getExternalCacheDir(), ToDo_List.get(i).getDocumentid() + ".png");
                                        if (deletefile.exists()) {
                                            deletefile.delete();
                                        }

                                        db.delete("dingdong", "documentid=?", new String[]{ToDo_List.get(i).getDocumentid()});
                                        delcount++;
                                    }
                                }
                                Toast.makeText(MainActivity.this, "已成功删除" + delcount + "条记录", Toast.LENGTH_SHORT).show();

                                //重置选择框状态在点击一下取消按钮
                                MenuItem item = menu.findItem(R.id.action_cancel);
                                // Calls this same listener with the cancel item to leave edit
                                // mode, then list_items reloads from the database and builds a new
                                // adapter, which also drops all checks.
                                onMenuItemClick(item);

                                //刷新数据库的数据
                                list_items();
                            }
                        });
                        //消极按钮，结束对话框
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //NO ACTION
                                return;
                            }
                        });
                        // show() returns at once, so the break below runs before the user answers;
                        // the deletion happens later in the button callback.
                        builder.show();

                        //安全警告弹窗结束——————————————————————
                        break;
                    case R.id.action_cancel://如果是取消编辑
                        myAdapter.isCheckBoxVisible = false;
                        setToolbar(myAdapter.isCheckBoxVisible);
                        myAdapter.notifyDataSetChanged();
                        break;
                    // Logout and exit both go through showLogoutDialog, whose text depends on
                    // whether a user is logged in.
                    case R.id.action_logout://如果是注销或者退出
                        showLogoutDialog();
                        break;
                    // An About instance is made only to call showShareDialog with this activity as
                    // its context.
                    case R.id.action_share:
                        //显示分享对话框
                        About about = new About();
                        about.showShareDialog(MainActivity.this);
                        break;
                    case R.id.action_about:

                        // Local Intent that hides the intent field; the main page stays open here,
                        // unlike the new and search cases.
                        Intent intent = new Intent(MainActivity.this, About.class);
                        startActivity(intent);
                        break;
                    case R.id.action_download:

                        // Users with the "未登录" sentinel are stopped here; returning true marks the
                        // click handled without opening the import dialog.
                        if (AppContextData.getPhonenumber().equals("未登录")) {
                            showNormalDialog("提示", "未登录用户无法导入备份数据。", "知道了");
                            return true;
                        }

                        AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(MainActivity.this);
                        downloadBuilder.setTitle("导入数据提示");

                        // The message is built from fixed lines joined with newlines; it tells the
                        // user that local data is kept and the backup is not cleared.
                        downloadBuilder.setMessage("\n·" + " 导入的数据不会覆盖本地已有数据。" +
                                "\n·" + " 导入操作不会自动清除已备份数据。" +
                                "\n\n继续吗？");


                        downloadBuilder.setPositiveButton("导入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both values come from the same phone number: the user name and
                                // the signature from HmacSha1().getsignature are passed to
                                // DownloadDataFromPHP.getPHPData.
                                String downloaduser = AppContextData.getPhonenumber();
                                String authentificationID = new HmacSha1().getsignature(AppContextData.getPhonenumber());
                                DownloadDataFromPHP downloadDataFromPHP = new DownloadDataFromPHP(MainActivity.this);
                                downloadDataFromPHP.getPHPData(authentificationID, downloaduser);
                            }
                        });

                        downloadBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The dialog is created first and then shown; the import starts only from
                        // the positive button.
                        AlertDialog downloadDialog = downloadBuilder.create();
                        downloadDialog.show();


                        break;
                    case R.id.action_upload:


                        // Same sentinel guard as for import: a user who is not logged in cannot
                        // back up.
                        if (AppContextData.getPhonenumber().equals("未登录")) {
                            showNormalDialog("提示", "未登录用户无法备份数据。", "知道了");
                            return true;
                        }


                        //统计一下看有没有记录勾选，如果没有勾选不能备份
                        int countchecked = 0;
                        // Counts the checked items so the two limits below can be tested before
                        // any dialog or upload.
                        for (int i = 0; i < ToDo_List.size(); i++) {
                            if (ToDo_List.get(i).isCheck) {
                                countchecked++;
                            }
                        }
                        // With zero checked items the user is told to check some first; break ends
                        // the case and the listener still returns true.
                        if (countchecked == 0) {
                            showNormalDialog("提示", "请先勾选要备份的数据。", "知道了");
                            break;

                        }
                        // More than 100 checked items are refused; exactly 100 passes, 101 is
                        // blocked.
                        if (countchecked > 100) {
                            showNormalDialog("提示", "要备份的数据不能多于100条。", "知道了");
                            break;
                        }


                        AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(MainActivity.this);
                        uploadBuilder.setTitle("备份数据提示");

                        uploadBuilder.setMessage("\n·" + " 上一次的备份将自动清除。" +
                                "\n·" + " 本次备份数据保留三天。" +
                                "\n\n继续吗？");


                        uploadBuilder.setPositiveButton("备份", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //先生成json对象
                                // makeJsonObject clears and refills filePathList as a side effect.
                                // It must run before the list is passed to UploadDataToPHP, or the
                                // uploader would get stale or empty paths.
                                JSONObject dingdongJSON_object = makeJsonObject();
                                // The upload URL joins two string resources, the server base from
                                // WebServerURL followed by the upload path.
                                String url_str = getResources().getString(R.string.WebServerURL) + getResources().getString(R.string.uploaddingdongdata_php_URL);
                                // The uploader gets the same filePathList field that
                                // makeJsonObject filled one line earlier.
                                UploadDataToPHP uploadDataToPHP = new UploadDataToPHP(MainActivity.this, url_str, dingdongJSON_object, filePathList);
                                uploadDataToPHP.sendMultipart();
                                //重置选择框状态在点击一下取消按钮
                                MenuItem item = menu.findItem(R.id.action_cancel);
                                // After the upload starts, edit mode is left through the cancel
                                // item; the checks stay on the items until the next reload.
                                onMenuItemClick(item);
                            }
                        });

                        uploadBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog uploadDialog = uploadBuilder.create();
                        // As with import, the dialog is only created and shown here; the backup
                        // itself runs in the positive callback.
                        uploadDialog.show();


                        break;


                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
//————————————————顶栏部分设置结束
        //获取数据库对象，创建表格
        dbHelper = new MyDatabaseHelper(this, "dingdong_db.db", null, 1);
        // One writable database handle is opened here and used by list_items, deletion and logout;
        // the logout path closes it just before finishing.
        db = dbHelper.getWritableDatabase();

        //获得ListView对象准备展示
        listView = findViewById(R.id.todo_listView);
        //”内容为空”TextView先实例化

        text_tip_TextView = findViewById(R.id.text_tip_TextView);

        // First load of the list; onResume loads it again right after onCreate.
        list_items();

    }

    @Override
    public void onClick(View view) {

    }

//主页面的页面更新操作在这里写

    void list_items() {

        //获取需要展示的数据，初始化myAdapter
        ToDo_List = new ArrayList<ToDo_Data>();
        //从Intent中取得搜索条件
        intent = getIntent();
        // Search conditions are appended as extra AND clauses; with no search extras this stays
        // empty and every row of the two phone numbers is listed.
        String search_sql = "";
        // The title filter matches anywhere in the title; for search_title ab'c the clause becomes
        // AND title LIKE '%ab''c%'.
        if (intent.hasExtra("search_title")) {
            String search_title = intent.getStringExtra("search_title");
            search_sql = search_sql + " AND title LIKE '%" + escapeSql(search_title) + "%'";
        }
        // The date clause is added only when both ends are present. BETWEEN includes both bounds;
        // the bounds are "yyyy-MM-dd", so only the date part of creat_datetime is compared.
        if (intent.hasExtra("startdatetime") && intent.hasExtra("enddatetime")) {
            String startdatetime = intent.getStringExtra("startdatetime");
            String enddatetime = intent.getStringExtra("enddatetime");
            // substr(creat_datetime, 1, 10) takes the first ten characters of the stored value,
            // which are then compared as text with the two bounds.
            search_sql = search_sql + " AND substr(creat_datetime, 1, 10) BETWEEN '" + escapeSql(startdatetime) + "' AND '" + escapeSql(enddatetime) + "'";
        }
        //SQL语句拼接区域
        String sql = "SELECT * FROM dingdong WHERE (phonenumber=? OR phonenumber=?) " + search_sql + " ORDER BY id DESC";
        //备用SQL变量，给图表页面调用时修改成ORDER BY ASC
        extra_sql = "SELECT * FROM dingdong WHERE (phonenumber=? OR phonenumber=?) " + search_sql + " ORDER BY id ASC";


        // Binds the sentinel first and the current number second, so rows saved while logged out
        // show together with the user's own rows; when no one is logged in both placeholders get
        // the same value.
        Cursor cursor = db.rawQuery(sql, new String[]{"未登录", AppContextData.getPhonenumber()});

        // On an empty result moveToFirst returns false, the list stays empty and the empty view
        // set below is shown.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so each of these names must exist in table
                // dingdong or getColumnIndex returns -1.
                Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                String documentid = cursor.getString(cursor.getColumnIndex("documentid"));
                String phonenumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String creat_datetime = cursor.getString(cursor.getColumnIndex("creat_datetime"));
                String dingdong_datetime = cursor.getString(cursor.getColumnIndex("dingdong_datetime"));
                String remindflag = cursor.getString(cursor.getColumnIndex("remindflag"));
                String bell = cursor.getString(cursor.getColumnIndex("bell"));
                String num_a = cursor.getString(cursor.getColumnIndex("num_a"));
                String num_b = cursor.getString(cursor.getColumnIndex("num_b"));
                String num_c = cursor.getString(cursor.getColumnIndex("num_c"));
                String USER_IMAGE_NAME = cursor.getString(cursor.getColumnIndex("USER_IMAGE_NAME"));
                String other = cursor.getString(cursor.getColumnIndex("other"));

                //图标变量在遍历游标的同时进行赋值
                Integer dingdong_PicIndex;

                // Only remindflag "1" gets the dingdong_yes icon; any other string gets
                // dingdong_no.
                switch (remindflag) {
                    case "1":
                        dingdong_PicIndex = R.mipmap.dingdong_yes;
                        break;
                    default:
                        dingdong_PicIndex = R.mipmap.dingdong_no;
                        break;
                }

                //遍历游标的同时进行赋值
                ToDo_List_item = new ToDo_Data(id, documentid, phonenumber, title, category, creat_datetime, dingdong_datetime, remindflag, bell, num_a, num_b, num_c, USER_IMAGE_NAME, other, dingdong_PicIndex);

                //将对象依次写入List
                ToDo_List.add(ToDo_List_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //创建适配器，准备展示，最最关键的部分
        myAdapter = new ToDo_Data_Adapter(this, R.layout.todo_item, ToDo_List, this);

        //设置隐藏checkbox
        myAdapter.isCheckBoxVisible = false;
        //适配器装配到listview里面
        listView.setAdapter(myAdapter);

        //如果没有数据显示内容为空的TextView
        listView.setEmptyView(text_tip_TextView);



        //设置点击和长按监听
        listView.setOnItemClickListener(this);
        // The listeners are set on every reload together with the new adapter.
        listView.setOnItemLongClickListener(this);

    }

    //SQL字符串中的单引号转义
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside its quoted SQL literal; it's becomes
        // it''s. A null input is returned as null, which string concatenation turns into the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        //点击后根据在listview里面的位置拿到对应的那行数据
        ToDo_List_item = ToDo_List.get(position);
        //需要在跳转页面前设置两个条件变量给record页面
        AppContextData.setflag("show");
        AppContextData.setDocumentid(ToDo_List_item.getDocumentid());

        //点击后跳转到记录detail页面并显示内容
        Intent intent = new Intent(MainActivity.this, Add_An_Account.class);
        startActivity(intent);
        finish();
    }

    /**
     * A long press on any row toggles edit mode for the whole list, whichever row was pressed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        //长按后触发事件是切换编辑-正常事件，isChexBoxVisible的值取反，其他写法都可以，主要是这里看起来清楚一点。
        myAdapter.isCheckBoxVisible = !myAdapter.isCheckBoxVisible;

        setToolbar(myAdapter.isCheckBoxVisible);

        myAdapter.notifyDataSetChanged();

        //这里return true不会再触发onItemClick
        return true;
    }


    @Override
    public void dingdong_ImageButton_onClick(View v) {//自定义的铃铛按钮监听

        //先根据Tag去取到对应的记录行
        ToDo_List_item = ToDo_List.get((Integer) v.getTag());
        Toast.makeText(this, "铃铛被点  位置是：" + v.getTag() + "  标题是：" + ToDo_List_item.getTitle() + "  ID是：" + ToDo_List_item.getDocumentid(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Uses the same tag-to-position lookup as the bell button and shows the record's dingdong
     * time.
     */
    @Override
    public void dingdong_datetime_onClick(View v) {//自定义的时间监听

        //跟dingdong_ImageButton_onClick一样
        ToDo_List_item = ToDo_List.get((Integer) v.getTag());
        Toast.makeText(this, "时间被点  是：" + ToDo_List_item.getDingdong_datetime() + "  ID是：" + ToDo_List_item.getDocumentid(), Toast.LENGTH_SHORT).show();

    }


    //拦截返回按钮Back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the exit dialog; key repeats are ignored. The method
        // returns false for every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();

        }
        return false;
    }

    /**
     * Confirming finishes this activity; declining only closes the dialog.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要退出程序吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //主动注销登录
    protected void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The message depends on the sentinel: without a login it only asks about exiting,
        // otherwise about logging out and exiting.
        if (AppContextData.getPhonenumber().equals("未登录")) {
            builder.setMessage("确定要退出程序吗？");
        } else {
            builder.setMessage("确定要注销当前登录用户并退出吗？");
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //主动注销，token清空后关闭页面

                //数据库写入同步，写入到token字段
                ContentValues values = new ContentValues();
                // Clears the token of one fixed user row, then closes the database before finish,
                // so the db field must not be used after this point.
                values.put("token", "");
                db.update("user", values, "userid=?", new String[]{"active@user"});
                values.clear();
                db.close();
                finish();

            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    //以下是系统权限申请
    public void onPermissionRequests(String permission, OnBooleanListener onBooleanListener) {
        // The listener is kept in a single field that onRequestPermissionsResult reads later, so a
        // second call before the result arrives replaces the first listener. Both request branches
        // use request code 1, which that method expects.
        onPermissionListener = onBooleanListener;
        Log.d("MainActivity", "0");

        //这里的权限判断是先判断是否没有被获取到权限 PackageManager.PERMISSION_DENIED=-1
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("MainActivity", "1");
            //shouldShowRequestPermissionRationale(),如果应用之前请求过此权限但用户拒绝了，请求此方法将返回 true。
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //之前拒绝了，但是没有选择钩上不再询问，再次申请，结果由onRequestPermissionsResult返回
                ActivityCompat.requestPermissions(this, new String[]{permission},1);
            } else {
                //此处的请求权限是动态的获取权限的方法，需要弹出一个允许权限的那个框框。

                ActivityCompat.requestPermissions(this, new String[]{permission},1);
            }
        } else {
            //已经获取到了权限，直接把成功状态通过onClick(true)返回
            onPermissionListener.onClick(true);
            // Logs the value checkSelfPermission returns for the granted permission.
            Log.d("MainActivity", "2" + ContextCompat.checkSelfPermission(this, permission));
        }
    }

    // 接着这个是系统自带的权限判定方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // requestCode表示请求的序列号，在你请求多个权限的时候返回序列号
        // permissions，表示申请的权限集合
        // grantResults ，相对于 permissions 返回每个权限所对应的结果，PackageManager.PERMISSION_GRANTED = 0（准许）
        //                                                        PackageManager.PERMISSION_DENIED = -1（拒绝）

        if (requestCode == 1) {

            //此处的grantResults是刚才弹窗后返回的结果，取消弹窗时为空，按拒绝处理
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The null check covers a result for code 1 that arrives when no listener has been
                // stored.
                if (onPermissionListener != null) onPermissionListener.onClick(true);
            } else {
                if (onPermissionListener != null) onPermissionListener.onClick(false);
            }
            //其他请求交给父类处理
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Shows one of two menu sets. Edit mode shows select all, invert, clear, delete, upload and
     * cancel, and hides the user label and the other items; normal mode does the reverse. The
     * logout item title is "退出" for the sentinel user and "注销" otherwise. Each id looked up here
     * has to exist in R.menu.menu_main, or findItem returns null.
     */
    private void setToolbar(boolean isCheckBoxVisible) {
        //重新加载注销登录的提示Item
        if (AppContextData.getPhonenumber().equals("未登录")) {
            menu.findItem(R.id.action_logout).setTitle("退出");
        } else {
            menu.findItem(R.id.action_logout).setTitle("注销");
        }

        //设置编辑按钮等等集合
        if (isCheckBoxVisible) {//如果是编辑状态
            //menu
            menu.findItem(R.id.action_selectall).setVisible(true);//如果是勾选状态，显示全部选择等二级菜单内容
            menu.findItem(R.id.action_selectinvert).setVisible(true);//如果是勾选状态，显示反选等二级菜单内容
            menu.findItem(R.id.action_selectnone).setVisible(true);//如果是勾选状态，显示清空选择等二级菜单内容
            menu.findItem(R.id.action_selectdelet).setVisible(true);//如果是勾选状态，显示删除等二级菜单内容
            menu.findItem(R.id.action_upload).setVisible(true);//如果是勾选状态，显示备份等二级菜单内容

            menu.findItem(R.id.action_cancel).setVisible(true);//如果是勾选状态，显示取消选择等二级菜单内容
            currentuser_textview.setVisibility(View.GONE);//勾选状态下隐藏用户名
            menu.findItem(R.id.action_new).setVisible(false);//如果是勾选状态，影藏新标签等二级菜单内容
            menu.findItem(R.id.action_search).setVisible(false);//如果是勾选状态，影藏查找等二级菜单内容
            menu.findItem(R.id.action_edit_main).setVisible(false);//如果是勾选状态，影藏编辑等二级菜单内容
            menu.findItem(R.id.action_chart).setVisible(false);//如果是勾选状态，影藏查看报告等二级菜单内容
            menu.findItem(R.id.action_download).setVisible(false);//如果是勾选状态，影藏导入等二级菜单内容
            menu.findItem(R.id.action_about).setVisible(false);//如果是勾选状态，影藏关于等二级菜单内容

            menu.findItem(R.id.action_share).setVisible(false);

            menu.findItem(R.id.action_logout).setVisible(false);//如果是勾选状态，影藏注销等二级菜单内容

        } else {//如果是非编辑状态
            //menu
            menu.findItem(R.id.action_selectall).setVisible(false);//如果是非勾选状态，隐藏全部选择等二级菜单内容
            menu.findItem(R.id.action_selectinvert).setVisible(false);//如果是非勾选状态，隐藏反选等二级菜单内容
            menu.findItem(R.id.action_selectnone).setVisible(false);//如果是非勾选状态，隐藏清空选择等二级菜单内容
            menu.findItem(R.id.action_selectdelet).setVisible(false);//如果是非勾选状态，隐藏删除等二级菜单内容
            menu.findItem(R.id.action_upload).setVisible(false);//如果是非勾选状态，隐藏备份等二级菜单内容

            menu.findItem(R.id.action_cancel).setVisible(false);//如果是非勾选状态，隐藏取消选择等二级菜单内容
            currentuser_textview.setVisibility(View.VISIBLE);//非勾选状态下显示用户名
            menu.findItem(R.id.action_new).setVisible(true);//非编辑状态，显示新标签等二级菜单内容
            menu.findItem(R.id.action_search).setVisible(true);//非编辑状态，显示查找等二级菜单内容
            menu.findItem(R.id.action_edit_main).setVisible(true);//非编辑状态，显示编辑等二级菜单内容
            menu.findItem(R.id.action_chart).setVisible(true);//非编辑状态，显示查看报告等二级菜单内容
            menu.findItem(R.id.action_download).setVisible(true);//非编辑状态，显示导入等二级菜单内容
            menu.findItem(R.id.action_about).setVisible(true);//非编辑状态，显示关于等二级菜单内容
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_logout).setVisible(true);//非编辑状态，显示注销等二级菜单内容

        }

    }

    /**
     * Builds the upload body from the checked items only and refills filePathList as it goes.
     * Title, category, bell and other are URL-encoded; the remaining fields are stored as they
     * are.
     */
    private JSONObject makeJsonObject() {
        //开始生成json对象

        //先清空之前准备的本地文件路径List
        filePathList.clear();


        String dingdongUploadDatasString = "";
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        //遍历要提交的记录数据，准备生成Json数组对象
        for (int i = 0; i < ToDo_List.size(); i++) {
            if (ToDo_List.get(i).isCheck) {
                //因为中文乱码的问题，需要转码编码。记录的标题、类别、内容都需要编译转码。
                JSONObject tmpObj = new JSONObject();
                // An exception inside this block is swallowed, so the item is still appended with
                // whatever fields were put before the failure.
                try {
                    tmpObj.put("id", ToDo_List.get(i).getId());
                    tmpObj.put("documentid", ToDo_List.get(i).getDocumentid());
                    tmpObj.put("phonenumber", ToDo_List.get(i).getPhonenumber());
                    tmpObj.put("title", URLEncoder.encode(ToDo_List.get(i).getTitle()));
                    tmpObj.put("category", URLEncoder.encode(ToDo_List.get(i).getCategory()));

                    tmpObj.put("creat_datetime", ToDo_List.get(i).getCreat_datetime());
                    tmpObj.put("dingdong_datetime", ToDo_List.get(i).getDingdong_datetime());
                    tmpObj.put("remindflag", ToDo_List.get(i).getRemindflag());

                    tmpObj.put("bell", URLEncoder.encode(ToDo_List.get(i).getBell()));
                    tmpObj.put("num_a", ToDo_List.get(i).getNum_a());
                    tmpObj.put("num_b", ToDo_List.get(i).getNum_b());
                    tmpObj.put("num_c", ToDo_List.get(i).getNum_c());

                    //如果图片名返回的是空值，则json.USER_IMAGE_NAME字段存空，
                    tmpObj.put("USER_IMAGE_NAME", ToDo_List.get(i).getUSER_IMAGE_NAME());
                    // An image path is added only when the image name is not empty; the path is
                    // the cache directory string joined directly with that name.
                    if (!ToDo_List.get(i).getUSER_IMAGE_NAME().equals("")) {
                        //将本地图片名保存到filePathList里面，准备最终提交给网站保存。
                        filePathList.add(AppContextData.getExternalCacheDir() + ToDo_List.get(i).getUSER_IMAGE_NAME());
                    }


                    // USER_IMAGE_FILE is always an empty string; image content travels through
                    // filePathList instead.
                    tmpObj.put("USER_IMAGE_FILE", "");


                    tmpObj.put("other", URLEncoder.encode(ToDo_List.get(i).getOther()));

                } catch (Exception ex) {
                }

                jsonArray.put(tmpObj);
            }
        }

        //前面的json数组准备好了，就准备json数组对象吧
        dingdongUploadDatasString = jsonArray.toString();

        //准备最后的总对象(含用户验证数据)
        try {
            // The array goes in as a string, not as a nested JSON array; with two checked items
            // the value is text of the form [{...},{...}], which the receiver has to parse again.
            jsonObject.put("dingdongUploadDatas", dingdongUploadDatasString);
            jsonObject.put("uploaduser", AppContextData.getPhonenumber());
            // The signature comes from the same HmacSha1().getsignature call used for import,
            // applied to the current phone number.
            jsonObject.put("authentificationID", new HmacSha1().getsignature(AppContextData.getPhonenumber()));

        } catch (Exception ex) {
        }


        return jsonObject;
    }


    /**
     * One-button notice; the button only closes the dialog.
     */
    private void showNormalDialog(String title, String msg, String buttontext) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(title);
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton(buttontext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                return;
            }
        });
        normalDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        list_items();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }





}
