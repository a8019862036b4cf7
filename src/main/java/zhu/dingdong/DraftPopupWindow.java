package zhu.dingdong;

import android.widget.PopupWindow;

/**
 * The draft popup of the record screen. Add_An_Account only closes it, together with the grey
 * mask, when one is showing.
 */
public class DraftPopupWindow extends PopupWindow {
}
