/*
 * Full-screen search form holding a title, a start date and an end date. onCreate fills the three
 * fields from intent extras and falls back to an empty title, the first day of the current year
 * and the last day of the current month. Each button leaves this screen. The date buttons open the
 * calendar screen, the search button opens the main screen with the three values, and home or back
 * opens the main screen without them. Each launch finishes this activity, so the form's state
 * survives only in the extras it sends.
 */
package zhu.dingdong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import zhu.dingdong.calendarviewproject.ColorfulActivity;

public class Search extends AppCompatActivity implements View.OnClickListener {
    EditText search_title_tv;
    TextView search_startdate_tv;
    TextView action_searchstart_tv;
    TextView search_enddate_tv;
    LinearLayout search_startdate_btn, search_enddate_btn;
    ImageView search_gohome;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //隐藏通知栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search_layout);
        search_gohome = findViewById(R.id.search_gohome);
        search_gohome.setOnClickListener(this);

        action_searchstart_tv = findViewById(R.id.action_searchstart_tv);
        action_searchstart_tv.setOnClickListener(this);

        search_title_tv = findViewById(R.id.search_title_tv);

        search_startdate_tv = findViewById(R.id.search_startdate_tv);
        search_enddate_tv = findViewById(R.id.search_enddate_tv);


        search_startdate_btn = findViewById(R.id.search_startdate_btn);
        search_startdate_btn.setOnClickListener(this);

        search_enddate_btn = findViewById(R.id.search_enddate_btn);
        search_enddate_btn.setOnClickListener(this);


        intent = getIntent();
        String search_title = "";
        if (intent.hasExtra("search_title")) {
            search_title = intent.getStringExtra("search_title");
        }

        String startdatetime = "";
        if (intent.hasExtra("startdatetime")) {
            startdatetime = intent.getStringExtra("startdatetime");
        } else {


            // 获取Calendar实例
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_YEAR 1 moves the calendar to January 1 of the current year; the time of day
            // does not matter, because only yyyy-MM-dd is formatted.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            startdatetime = sdf.format(calendar.getTime());
        }
        String enddatetime = "";
        if (intent.hasExtra("enddatetime")) {
            enddatetime = intent.getStringExtra("enddatetime");
        } else {


            // 获取Calendar实例
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            // Day 0 of a month rolls back to the last day of the month before. Adding one month
            // and then setting day 0 gives the last day of the current month: from any day in
            // March the calendar goes to April, then back to March 31.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            enddatetime = sdf.format(calendar.getTime());
        }

        search_title_tv.setText(search_title);
        search_startdate_tv.setText(startdatetime);
        search_enddate_tv.setText(enddatetime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_gohome: {
                Intent intent = new Intent(Search.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.search_startdate_btn: {
                Intent intent = new Intent(this, ColorfulActivity.class);
                // flag tells the calendar screen which of the two dates is being picked. The other
                // extras carry the whole form under the same keys that onCreate reads.
                intent.putExtra("flag", "startdatetime");
                intent.putExtra("search_title", search_title_tv.getText().toString());
                intent.putExtra("startdatetime", search_startdate_tv.getText().toString());
                intent.putExtra("enddatetime", search_enddate_tv.getText().toString());
                startActivity(intent);
                finish();
                break;
            }
            case R.id.search_enddate_btn: {
                Intent intent = new Intent(this, ColorfulActivity.class);
                intent.putExtra("flag", "enddatetime");
                intent.putExtra("search_title", search_title_tv.getText().toString());
                intent.putExtra("startdatetime", search_startdate_tv.getText().toString());
                intent.putExtra("enddatetime", search_enddate_tv.getText().toString());
                startActivity(intent);
                finish();
                break;
            }
            case R.id.action_searchstart_tv: {
                // The three values go to the main screen under the same extra keys that this
                // screen reads.
                Intent intent = new Intent(Search.this, MainActivity.class);
                intent.putExtra("search_title", search_title_tv.getText().toString());
                intent.putExtra("startdatetime", search_startdate_tv.getText().toString());
                intent.putExtra("enddatetime", search_enddate_tv.getText().toString());
                startActivity(intent);
                finish();
                break;
            }


        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the home button: it opens the main screen and finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //同Android提供的回退操作
            onClick(findViewById(R.id.search_gohome));
        }
        // Returning false leaves the key unconsumed, so the default back handling still runs.
        return false;
    }
}
