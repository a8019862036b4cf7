/*
 * Builds the rows of the common-word list and reuses a recycled row when one is given. Each
 * getView sets the title, tags the button with the position and re-attaches its listeners. The
 * touch listener stores the raw screen point in adapter fields, and the click listener then passes
 * that point to the Callback.
 */
package zhu.dingdong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each common word with a button. The button is tagged with its row's Integer position
 * and hands a click to the Callback with the point on the screen where it was touched.
 */
public class Changyongci_Adapter extends ArrayAdapter<Changyongci_item> {

    private final int resourceId;
    private final Callback mCallback;
    /**
     * These fields are shared by all rows. They hold the last touch on any button, which for a
     * click is the touch that caused it.
     */
    private float touchX;
    private float touchY;

    public Changyongci_Adapter(Context context, int resource, List<Changyongci_item> objects, Callback callback) {
        super(context, resource, objects);
        resourceId = resource;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ((TextView) view.findViewById(R.id.changyongci_title)).setText(getItem(position).gettitle());
        View button = view.findViewById(R.id.changyongci_button);
        // The tag is reset on every bind, so a recycled row reports its new position and not the
        // old one.
        button.setTag(position);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Returning false leaves the event unconsumed, so the button still sees the press
                // and fires its click.
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.changyongciitem_onClick(v, touchX, touchY);
            }
        });
        return view;
    }

    public interface Callback {
        void changyongciitem_onClick(View v, float onScreen_X, float onScreen_Y);
    }
}
