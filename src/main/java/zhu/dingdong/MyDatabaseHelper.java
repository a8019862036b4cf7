/*
 * Creates and seeds the local SQLite schema: three tables for reminder items, frequently used
 * titles and the signed-in user. SQLiteOpenHelper calls onCreate only when the database file does
 * not exist yet, so the tables and seed rows are made once per install. The seed rows go in
 * through insertToDB, which reuses one ContentValues object.
 */
package zhu.dingdong;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDatabaseHelper extends SQLiteOpenHelper {


    public static final String CREATE_dingdong = "create table dingdong ("
            + "id integer primary key autoincrement, "
            + "documentid text, "
            + "phonenumber text, "
            + "title text, "
            + "category text, "//事项种类
            + "creat_datetime text, "
            + "dingdong_datetime text, "//钉当日期
            + "remindflag text, "//钉当标志
            + "bell text, "//铃声
            + "num_a text, "
            + "num_b text, "
            + "num_c text, "
            + "USER_IMAGE_NAME text, "
            + "other text)";

    public static final String CREATE_changyongci = "create table changyongci ("
            + "id integer primary key autoincrement, "
            + "title text, "
            + "creat_datetime datetime, "
            + "num_a text, "
            + "other text)";


    public static final String CREATE_localuser = "create table user ("
            + "id integer primary key autoincrement, "
            + "userid text, "
            + "countrycode text, "
            + "phonenumber text, "
            + "psuedoid text, "
            + "username text, "
            + "usericon blob, "
            + "logon_datetime datetime, "//登录时间
            + "token text, "
            + "other text" + ")";
    private Context mContext;

    /**
     * The name and version go straight to SQLiteOpenHelper, which uses them to find the database
     * file and to decide whether onCreate or onUpgrade runs; the context is also kept in mContext.
     */
    public MyDatabaseHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_dingdong);
        db.execSQL(CREATE_changyongci);
        db.execSQL(CREATE_localuser);


        // One ContentValues is refilled for each seed row. insertToDB clears it after every
        // insert, so no key carries over into the next row.
        ContentValues values = new ContentValues();
        Date d = new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // All seven seed titles get the same creation time, formatted yyyy-MM-dd HH:mm.
        String date = sdf.format(d);
        insertToDB(db, values, "其他", date);
        insertToDB(db, values, "月经", date);
        insertToDB(db, values, "股票指数", date);
        insertToDB(db, values, "收支", date);
        insertToDB(db, values, "分数", date);
        insertToDB(db, values, "步数", date);
        insertToDB(db, values, "血压值", date);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    private void insertToDB(SQLiteDatabase db, ContentValues values, String str_title, String str_datetime) {
        values.put("title", str_title);
        values.put("creat_datetime", str_datetime);
        // The integer 1 goes into a text column, and SQLite's text affinity stores it as the text
        // 1.
        values.put("num_a", 1);
        values.put("other", "");
        db.insert("changyongci", null, values);
        values.clear();
    }
}
