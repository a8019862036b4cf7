/*
 * Draws one month in a GridView as a flat list of strings: seven weekday labels, blanks before the
 * 1st, then the day numbers. The month Calendar is the shared state: it is set from the incoming
 * date, moved by the two arrow buttons, and redrawn by showMonth each time. Tapping a day cell or
 * pressing Back rebuilds the Search intent from the extras this screen received, then finishes.
 */
package zhu.dingdong.calendarviewproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zhu.dingdong.R;
import zhu.dingdong.Search;

/**
 * A month calendar for the search dates. It opens on the month of the date named by the extra
 * "flag" (startdatetime or enddatetime). A picked day goes into that extra as yyyy-MM-dd and
 * Search opens again with all three search extras; Back returns them unchanged.
 */
public class ColorfulActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The week starts on Sunday, matching the Calendar.SUNDAY to SATURDAY order used to count the
     * blanks.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final Calendar month = Calendar.getInstance();
    private TextView calendar_title;
    private GridView calendar_grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorful_layout);
        calendar_title = findViewById(R.id.calendar_title);
        calendar_grid = findViewById(R.id.calendar_grid);
        calendar_grid.setOnItemClickListener(this);
        findViewById(R.id.calendar_prev).setOnClickListener(this);
        findViewById(R.id.calendar_next).setOnClickListener(this);
        // flag names the extra that holds the date, so this one screen serves both the start date
        // and the end date.
        String date = getIntent().getStringExtra(getIntent().getStringExtra("flag"));
        try {
            // sdf.parse throws NullPointerException when that extra is absent. Either failure
            // leaves month at today.
            month.setTime(sdf.parse(date));
        } catch (ParseException | NullPointerException e) {
            //没有日期时显示本月
        }
        // Moving to the 1st lets showMonth read the weekday on which the month starts.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    //显示当前月份：先是星期行，再是1号之前的空格和每一天
    private void showMonth() {
        calendar_title.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(month.getTime()));
        List<String> cells = new ArrayList<>();
        for (String day : WEEK) {
            cells.add(day);
        }
        // The number of blanks is DAY_OF_WEEK of the 1st minus SUNDAY. A month starting on
        // Wednesday (4) gets 3 blanks, so day 1 sits at list position 10, right after the week
        // row.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            cells.add("");
        }
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            cells.add(String.valueOf(day));
        }
        calendar_grid.setAdapter(new ArrayAdapter<>(this, R.layout.calendar_day, cells));
    }

    @Override
    public void onClick(View v) {
        // Any click other than the next arrow goes back one month. Calendar.add rolls the year, so
        // going back from January shows the previous December.
        month.add(Calendar.MONTH, v.getId() == R.id.calendar_next ? 1 : -1);
        showMonth();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String cell = (String) parent.getItemAtPosition(position);
        // Only the day cells hold digits; the week row and the blanks are not picked.
        if (position < WEEK.length || cell.isEmpty()) {
            return;
        }
        Calendar day = (Calendar) month.clone();
        // The day comes from the cell text. Working on a clone keeps month itself on the 1st.
        day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cell));
        Intent intent = backToSearch();
        // This runs after backToSearch has copied all three extras, so only the extra named by
        // flag changes, written as yyyy-MM-dd: cell 5 gives yyyy-MM-05.
        intent.putExtra(getIntent().getStringExtra("flag"), sdf.format(day.getTime()));
        startActivity(intent);
        finish();
    }

    private Intent backToSearch() {
        Intent intent = new Intent(this, Search.class);
        intent.putExtra("search_title", getIntent().getStringExtra("search_title"));
        intent.putExtra("startdatetime", getIntent().getStringExtra("startdatetime"));
        intent.putExtra("enddatetime", getIntent().getStringExtra("enddatetime"));
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so holding Back does not start
        // Search more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(backToSearch());
            finish();
        }
        return false;
    }
}
