/*
 * Shows a full-screen line chart of three numeric series read from the local SQLite database.
 * onCreate opens the database and calls list_items. list_items runs the SQL handed over in the
 * launching intent, fills the shared x-label list and three entry lists, and sets the horizontal
 * zoom factor. onCreate then wraps those lists in colored data sets and gives them to the chart.
 * list_items must run before the data sets are built and before the zoom is applied, because both
 * read what it fills.
 */
package zhu.dingdong;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class LineChartActivity extends Activity {
    private LineChart chart;

    private ArrayList<String> xVals;
    private LineDataSet dataSet_a, dataSet_b, dataSet_c;
    private Random random;
    private ArrayList<Entry> yVals_a;
    private ArrayList<Entry> yVals_b;
    private ArrayList<Entry> yVals_c;
    /* 创建数据库 */
    MyDatabaseHelper dbHelper;
    Intent intent;
    SQLiteDatabase db;
    float xScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
        如果是竖屏则转换为横屏显示
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置成横屏模式
        }


        super.onCreate(savedInstanceState);

        chart = new LineChart(this);
        chart.setBackgroundColor(Color.WHITE);
        setContentView(chart);

        //x轴的数据
        xVals = new ArrayList<>();
        //y轴的数据
        yVals_a = new ArrayList<>();
        yVals_b = new ArrayList<>();
        yVals_c = new ArrayList<>();

        //数据的集合
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        /*
        初始化，数据库名，数据库版本
         */
        dbHelper = new MyDatabaseHelper(this, "dingdong_db.db", null, 1);
        db = dbHelper.getWritableDatabase();
        list_items();

        //设置数据1  参数1：数据源 参数2：显示在比例图上
        dataSet_a = new LineDataSet(yVals_a, "数值A");//生成一个数据集
        dataSet_a.setColors(new int[]{
                Color.RED});//设置显示的颜色

        lineDataSets.add(dataSet_a);


        //设置数据2
        dataSet_b = new LineDataSet(yVals_b, "数值B");//生成一个数据集
        dataSet_b.setColors(new int[]{
                Color.GREEN});//设置显示的颜色


        lineDataSets.add(dataSet_b);

        //设置数据3
        dataSet_c = new LineDataSet(yVals_c, "数值C");//生成一个数据集
        dataSet_c.setColors(new int[]{
                Color.BLUE});//设置显示的颜色

        lineDataSets.add(dataSet_c);


        // Each Entry's x index points into xVals, so the three series share one label per row.
        LineData data = new LineData(xVals, lineDataSets); //LineData数据集
        data.setValueTextSize(9f);//设置折线点字体
        chart.setData(data);
        chart.setDescription("ABC统计图表");
        chart.animateY(2000); // 立即执行的动画,y轴
        /*
        调整视窗内的缩放
         */
        chart.getViewPortHandler().getMatrixTouch().postScale(xScale, 1f);
    }


    void list_items() {
        intent=this.getIntent();
        // The SQL arrives in the extra_sql extra; the two values below are bound to its ?
        // placeholders in order, the not-logged-in marker first and then the current phone number.
        String sql=intent.getStringExtra("extra_sql");
        /*
                将to do事件list的内容create_datetime以及num_a、num_b、num_c显示出来
                 */
        // 游标查询语句
        String[] selectionArgs={"未登录",AppContextData.getPhonenumber()};
        Cursor cursor = db.rawQuery(sql,selectionArgs);
        // This aims at about 15 rows per screen width; 20 rows give 1.3333, which the #.00 format
        // below trims to 1.33. If the formatted text fails to parse, for example where the locale
        // writes a comma as the decimal separator, the catch keeps the untrimmed quotient.
        xScale=cursor.getCount()/15f;
        DecimalFormat df=new DecimalFormat("#.00");
        try {
            xScale=Float.parseFloat(df.format(xScale));
        }catch(NumberFormatException e){

        }
        int i;
        if (cursor.moveToFirst()) {
            i=0;
            do {
                String creat_datetime = cursor.getString(cursor.getColumnIndex("creat_datetime"));

                // For a creat_datetime in the yyyy-MM-dd HH:mm layout that the helper writes,
                // characters 5 to 9 are the MM-dd part used as the x label.
                xVals.add(creat_datetime.substring(5,10));//横坐标显示的值Date


                String num_a = cursor.getString(cursor.getColumnIndex("num_a"));
                // A missing or non-numeric num_a makes the parse throw, and the point is then
                // plotted as 0. Keeping the point holds the three series and xVals at the same
                // length.
                float value=0f;
                try {
                    value= Float.parseFloat(num_a);
                }catch (Exception e){

                }
                yVals_a.add(new Entry(value, i));//y轴的数据
                String num_b = cursor.getString(cursor.getColumnIndex("num_b"));
                value=0f;
                try {
                    value= Float.parseFloat(num_b);
                }catch (Exception e){

                }
                yVals_b.add(new Entry(value, i));//y轴的数据
                String num_c = cursor.getString(cursor.getColumnIndex("num_c"));
                value=0f;
                try {
                    value= Float.parseFloat(num_c);
                }catch (Exception e){

                }
                yVals_c.add(new Entry(value, i));//y轴的数据
                // i counts rows, so each Entry's x index matches the position of its label in
                // xVals.
                i++;
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //同Android提供的回退操作
            finish();
        }
        // Returning false leaves the key unconsumed, so the default back handling still runs after
        // finish().
        return false;
    }

    //关闭页面时释放数据库连接
    @Override
    protected void onDestroy() {
        // Closing the helper also closes the database that onCreate opened.
        dbHelper.close();
        super.onDestroy();
    }
}
