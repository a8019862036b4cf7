/*
 * Lets the user build a title from saved common words kept in the changyongci SQLite table, then
 * hands that title back to the Add_An_Account screen through AppContextData. list_items loads the
 * rows into changyongci_List and a Changyongci_Adapter. Tapping a row appends its word to the
 * title box. A long press, or the adapter's callback, stores the row in changyongci_item and opens
 * a small popup to delete or edit it. Adding, editing and deleting each write straight to the
 * database and then call list_items to rebuild the list. A touch listener on the list keeps the
 * last touch point so the popup can open near the finger.
 */
package zhu.dingdong;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Changyongci_select extends AppCompatActivity implements View.OnCreateContextMenuListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Changyongci_Adapter.Callback
{
    TableLayout cyc_main_TableLayout;//常用词选择界面布局

    /**
     * The helper is opened in onCreate and closed in onDestroy; every insert, update, delete and
     * query in this screen goes through db.
     */
    MyDatabaseHelper dbHelper;//数据库
    SQLiteDatabase db;

    EditText title;//标题文本框

    ListView changyongci_listView;//常用词列表视图
    List<Changyongci_item> changyongci_List;
    /**
     * Shared selection: the click, long-click and adapter callbacks set this before showing the
     * popup, and the delete and edit dialogs read it later, when their buttons are pressed.
     */
    Changyongci_item changyongci_item;
    Changyongci_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏ActionBar
        if (getSupportActionBar()!=null) getSupportActionBar().hide();
        //隐藏 状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.changyongci_main);
        //初始化数据库
        dbHelper = new MyDatabaseHelper(Changyongci_select.this, "dingdong_db.db", null, 1);
        // The database name and version 1 passed to MyDatabaseHelper decide which file and schema
        // this screen reads, so they must match the other screens that use the same table.
        db = dbHelper.getWritableDatabase();

        title = findViewById(R.id.title);
        //显示标题栏，并将光标移至最后
        title.setText(AppContextData.getTitle());
        // The title is pre-filled from AppContextData, so words picked here extend whatever the
        // previous screen already held; the caret is moved to the end so typing continues after
        // it.
        title.setSelection(title.getText().length());

        changyongci_listView = findViewById(R.id.changyongci_listView);
        changyongci_listView.setOnItemLongClickListener(this);//绑定长按
        // Records each touch position in coordinates relative to the list, for onItemLongClick to
        // use when placing the popup.
        changyongci_listView.setOnTouchListener(new View.OnTouchListener(){
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        //按下屏幕0
                        onScreen_X = event.getX();
                        onScreen_Y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 屏幕抬起1
                        onScreen_X = event.getX();
                        onScreen_Y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //屏幕滑动2
                        onScreen_X = event.getX();
                        onScreen_Y = event.getY();
                        break;
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // fires its own click and long-click events.
                return false;
            }
        });

        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.empty).setOnClickListener(this);

        list_items();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.add:
            {
                //自定义输入对话框
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(Changyongci_select.this);
                // With cancelable off, the dialog can only close through its two buttons, not
                // through back or an outside tap.
                inputDialog.setCancelable(false);
                final EditText dialog_editText = new EditText(Changyongci_select.this);
                inputDialog.setTitle("增加一个常用词");
                inputDialog.setView(dialog_editText);
                dialog_editText.setBackgroundResource(R.drawable.rectangle_add);
                dialog_editText.setTextSize(25);//单位默认sp
                dialog_editText.setPadding(20,20,20,20);//单位默认px
                inputDialog.setPositiveButton("增加",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marking the dialog as not showing stops the dismissals that
                                // follow the button press from closing it, so the dialog stays
                                // open while the input is blank.
                                setDialog_mShowing(dialog,false);
                                if(dialog_editText.getText().toString().trim().equals("")){
                                    Toast.makeText(Changyongci_select.this, "不能输入空的内容。", Toast.LENGTH_SHORT).show();
                                }else{
                                    //并将该对话框中输入的内容写入常用词列表
                                    ContentValues values = new ContentValues();//向changyongci表中添加数据
                                    // The word is stored trimmed, so input such as "  午饭 " is
                                    // saved as "午饭".
                                    values.put("title", dialog_editText.getText().toString().trim());
                                    //获取当前时间并进行格式化
                                    Date d = new Date();
                                    // The creation time is stored as text in the form
                                    // year-month-day hour:minute, using the device's default
                                    // locale.
                                    values.put("creat_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d));
                                    values.put("num_a", 1);
                                    values.put("other", "");
                                    db.insert("changyongci", null, values);// 插入一条数据
                                    values.clear();
                                    // The showing flag is restored before dismiss, so this dismiss
                                    // actually closes the dialog.
                                    setDialog_mShowing(dialog,true);
                                    dialog.dismiss();
                                    // The list and adapter are rebuilt from the table, so the new
                                    // row appears without restarting the screen.
                                    list_items();//更新列表
                                }
                            }
                        });
                inputDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDialog_mShowing(dialog,true);
                                dialog.dismiss();
                            }
                        });
                inputDialog.show();
                break;
            }
            case R.id.cancel://重新打开新增账目界面
            {
                // Cancel goes back to the add-account screen by its action name without saving, so
                // AppContextData keeps the title it had when this screen opened.
                Intent intent = new Intent("Add_An_Account");
                startActivity(intent);
                finish();
                break;
            }
            case R.id.empty:
                title.setText("");
                break;
            case R.id.ok://重新打开新增账目界面
            {
                //获取常用词界面标题栏内容并保存至AppContext
                //然后打开新增账目界面
                AppContextData.setTitle(title.getText().toString().trim());
                Intent intent = new Intent("Add_An_Account");
                startActivity(intent);
                finish();
                break;
            }
        }
    }
    //更改自定义输入对话框未点击确定按钮之前的对话框状态
    private void setDialog_mShowing(DialogInterface dialog, Boolean value )
    {
        try
        {
            // Looks up the mShowing field on the dialog's superclass and forces it to the given
            // value. Dialog.dismiss does nothing while that flag is false, so false keeps the
            // dialog open and true lets the following dismiss close it. If the lookup or the
            // assignment throws, the exception is caught and the call has no effect.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //将mShowing设置为true.false
            field.set(dialog, value);
            dialog.dismiss();
        }
        catch (Exception e) {
        }
    }

    /**初始化常用词列表*/
    void list_items()
    {
        /**获取列表信息*/
        // Largest id first; positions in changyongci_List match the rows the adapter shows.
        Cursor cursor = db.query("changyongci", null, null, null, null, null, "id desc");
        // A new list is built on every call, so positions always index the rows of the latest
        // query.
        changyongci_List = new ArrayList<Changyongci_item>();
        if (cursor.moveToFirst()) {
            do {
                Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String creat_datetime = cursor.getString(cursor.getColumnIndex("creat_datetime"));
                // num_a is read back as text even though the add dialog inserts it as the number
                // 1.
                String num_a = cursor.getString(cursor.getColumnIndex("num_a"));
                changyongci_item = new Changyongci_item(id, title, creat_datetime, num_a);
                changyongci_List.add(changyongci_item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the adapter is created; the adapter only receives the
        // already copied list.
        cursor.close();
        //创建一个适配器
        adapter = new Changyongci_Adapter(Changyongci_select.this, R.layout.changyongci_item, changyongci_List, this);
        changyongci_listView.setAdapter(adapter);
        // The click listener is set again on every rebuild alongside the new adapter, and the work
        // is repeated after each add, edit and delete.
        changyongci_listView.setOnItemClickListener(Changyongci_select.this);
    }

    /**常用词条目单击监听事件，点击后将该词追加到标题*/
    @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        changyongci_item = changyongci_List.get(position);
        // Only the current text is trimmed before the word is appended: a title of "午饭 " plus the
        // word "外卖" becomes "午饭外卖".
        title.setText(title.getText().toString().trim() + changyongci_item.gettitle());//将选中的词添加到标题
        title.setSelection(title.getText().length());//将光标移至末尾
    }
    /**常用词条目长按监听事件，长按后可对该条目进行操作*/
    @Override public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        changyongci_item = changyongci_List.get(position);

        //获得listview在整个屏幕中的位置
        int[] listview_location=new int[2];
        changyongci_listView.getLocationOnScreen(listview_location);
        //在触摸位置弹出菜单框，Y坐标加上listview在屏幕中的纵向位置
        showPopWindow( v, 1, onScreen_X, onScreen_Y + listview_location[1]);
        // Returning true marks the long press as handled, so onItemClick does not also fire and
        // append the word.
        return true;
    }
    /**适配器回调的条目单击事件*/
    float onScreen_X;
    float onScreen_Y;
    @Override public void changyongciitem_onClick(View v, float onScreen_X, float onScreen_Y)
    {
        Display display = getWindowManager().getDefaultDisplay();//获取屏幕宽度
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The adapter stores the row position in the view's tag, which indexes changyongci_List.
        changyongci_item = changyongci_List.get((Integer) v.getTag());
        // The popup is shifted left by its own width plus 20 px so it opens beside the touch
        // point. On a 1080 px wide screen, 1080*3/10 is 324, so x becomes onScreen_X minus 344.
        showPopWindow( v, 1, onScreen_X - (width*3/10) - 20 , onScreen_Y);
    }

    /**弹出菜单*/
    protected void showPopWindow(View view, int pos, float onScreen_X, float onScreen_Y)
    {
        //屏幕宽度
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        //显示弹出框布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取LayoutInflater对象
        final View popView = inflater.inflate(R.layout.layout_shoucang_popupwindow, null);//显示弹出框布局
        final ListView lvpop = popView.findViewById(R.id.lvShouCangPop);
        lvpop.setDivider(new ColorDrawable(Color.WHITE));//修改listview的Divider属性
        lvpop.setDividerHeight(1);//设置分割线厚度
        // Menu positions are fixed: 0 deletes, 1 edits, 2 only closes. The click handler below
        // branches on these indices.
        List<String> strData = new ArrayList<>();//定义listview内容
        strData.add("删除");
        strData.add("修改");
        strData.add("取消");
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is 30% of the screen width, the same amount changyongciitem_onClick subtracts
        // when placing it.
        final PopupWindow popupWindow = new PopupWindow(popView,width*3/10,ViewGroup.LayoutParams.WRAP_CONTENT);
        //适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String > (this, R.layout.list_item_textcolor_white, strData);
        lvpop.setAdapter(adapter);
        //pop的listview监听
        lvpop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(position == 0) {
                    popupWindow.dismiss();//关闭窗口
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(Changyongci_select.this);
                    normalDialog.setTitle("确定要删除这个词吗？");
                    normalDialog.setMessage(changyongci_item.gettitle());
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete uses the id of changyongci_item as it is when 确定
                                    // is pressed, then reloads the list.
                                    db.delete("changyongci", "id=?", new String[] { Integer.toString(changyongci_item.getid()) });
                                    list_items();//更新列表
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // 显示
                    normalDialog.show();

                }else if(position == 1) {
                    popupWindow.dismiss();//关闭窗口
                    //自定义输入对话框
                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(Changyongci_select.this);
                    inputDialog.setCancelable(false);
                    final EditText dialog_editText = new EditText(Changyongci_select.this);
                    inputDialog.setTitle("编辑常用词");
                    inputDialog.setView(dialog_editText);
                    dialog_editText.setBackgroundResource(R.drawable.rectangle_add);
                    dialog_editText.setTextSize(25);//单位默认sp
                    dialog_editText.setPadding(20,20,20,20);//单位默认px
                    // The editor opens with the current word, and the caret is placed after it.
                    dialog_editText.setText(changyongci_item.gettitle());
                    dialog_editText.setSelection(dialog_editText.getText().length());//将光标移至最后
                    inputDialog.setPositiveButton("保存",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // As in the add dialog, the flag is cleared first so an empty
                                    // entry shows a toast and keeps the editor open.
                                    setDialog_mShowing(dialog,false);
                                    if(dialog_editText.getText().toString().trim().equals("")){
                                        Toast.makeText(Changyongci_select.this, "不能输入空的内容。", Toast.LENGTH_SHORT).show();
                                    }else{
                                        ContentValues values = new ContentValues();//更新changyongci表中该条目的标题
                                        values.put("title", dialog_editText.getText().toString().trim());
                                        // Only the title column is updated; creat_datetime and
                                        // num_a keep their stored values.
                                        db.update("changyongci", values, "id=?", new String[] { Integer.toString(changyongci_item.getid()) });
                                        values.clear();
                                        setDialog_mShowing(dialog,true);
                                        dialog.dismiss();
                                        list_items();//更新列表
                                    }
                                }
                            });
                    inputDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setDialog_mShowing(dialog,true);
                                    dialog.dismiss();
                                }
                            });
                    inputDialog.show();
                }else if(position == 2) {
                    popupWindow.dismiss();//关闭窗口

                }
            }
        });
        //设置popupwindow点击空白处关闭窗口
        popupWindow.setFocusable(true);
        // Focusable together with a background drawable lets a tap outside the popup, or the back
        // key, close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//为了点击back或空白处时消除窗口
        //在指定位置显示
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) onScreen_X, (int) onScreen_Y);//(int)点击位置X坐标,(int)点击位置Y坐标
    }

    //捕获返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check lets only the first back event act, so a held key does not start
        // the add-account screen several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Pressing back behaves like the ok button: it saves the trimmed title and starts
            // Add_An_Account.
            onClick(findViewById(R.id.ok));//back键也相当于点了确定
            return false;
        }
        return false;
    }

    //关闭页面时释放数据库连接
    @Override
    protected void onDestroy() {
        // Closing the helper also closes the db opened from it, so no query may run after this
        // point.
        dbHelper.close();
        super.onDestroy();
    }
}
