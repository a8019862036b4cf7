/*
 * Stores the date limits, time limits and starting value in Calendars and minute counts, then show
 * builds a DatePicker and a TimePicker into one AlertDialog. The DatePicker enforces the date
 * limits itself. The time limits apply only when the user confirms, by clamping the picked minute
 * of the day. The setters must run before show, because show reads them once when it builds the
 * pickers.
 */
package zhu.dingdong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A dialog that picks a date and a time of day. Mode HOUR_24 shows the time in 24 hours. The
 * picked values go to the listener as zero-padded strings, so "yyyy-MM-dd HH:mm" parses them.
 */
public class DateTimePicker {
    /**
     * Any other mode value shows the time in 12 hours with AM/PM.
     */
    public static final int HOUR_24 = 3;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private final int mode;
    private final Calendar rangeStart = Calendar.getInstance();
    private final Calendar rangeEnd = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    /**
     * Time limits are minutes after midnight; the default range of 0 to 1439 allows the whole day.
     */
    private int timeStart = 0;
    private int timeEnd = 23 * 60 + 59;
    private boolean weightEnable;
    private boolean wheelModeEnable;
    private OnYearMonthDayTimePickListener listener;

    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // These are the default date limits. Calendar months count from 0, so 0 is January and 11
        // is December.
        rangeStart.set(1900, 0, 1);
        rangeEnd.set(2100, 11, 31);
    }

    public void setDateRangeStart(int year, int month, int day) {
        // Callers give months counted from 1. The start is pinned to midnight, and the end (below)
        // to 23:59:59, so the whole last day stays selectable.
        rangeStart.set(year, month - 1, day, 0, 0, 0);
    }

    public void setDateRangeEnd(int year, int month, int day) {
        rangeEnd.set(year, month - 1, day, 23, 59, 59);
    }

    public void setTimeRangeStart(int hour, int minute) {
        // For example, 8:30 becomes 8*60+30 = 510.
        timeStart = hour * 60 + minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        timeEnd = hour * 60 + minute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        // Seconds keep their old value; show uses only the year through the minute.
        selected.set(year, month - 1, day, hour, minute);
    }

    //两个选择器平分宽度
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    //滚轮样式的选择器
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Holo's pickers are wheels (spinners); the activity's own theme may show a calendar and a clock.
        Context context = wheelModeEnable ? new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light) : activity;
        final DatePicker datePicker = new DatePicker(context);
        datePicker.setMinDate(rangeStart.getTimeInMillis());
        datePicker.setMaxDate(rangeEnd.getTimeInMillis());
        datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(mode == HOUR_24);
        timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(activity);
        // With weight on, the two pickers sit side by side, each with width 0 and weight 1 so they
        // split the row. Otherwise they are stacked at their natural size.
        layout.setOrientation(weightEnable ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = weightEnable
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(datePicker, params);
        layout.addView(timePicker, params);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked time is clamped into the range. With limits 8:00 (480) and
                        // 20:00 (1200), a pick of 22:30 (1350) becomes 1200 and is reported as 20
                        // and 00.
                        int time = Math.max(timeStart, Math.min(timeEnd, timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()));
                        if (listener != null) {
                            // Only month, day, hour and minute are padded; the year goes as it is.
                            // The DatePicker's month counts from 0, so 1 is added.
                            listener.onDateTimePicked(String.valueOf(datePicker.getYear()),
                                    pad(datePicker.getMonth() + 1), pad(datePicker.getDayOfMonth()),
                                    pad(time / 60), pad(time % 60));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static String pad(int value) {
        // Adds a leading zero below 10: 5 gives 05, and 12 stays 12.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
