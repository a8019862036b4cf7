package zhu.dingdong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The picture popup of the record screen: camera, album and cancel, each handled by the
 * listener it is given.
 */
public class SelectPhotoPopupWindow extends PopupWindow {

    public SelectPhotoPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        view.findViewById(R.id.btn_upload_pic_popupwindows_camera).setOnClickListener(listener);
        view.findViewById(R.id.btn_upload_pic_popupwindows_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_upload_pic_popupwindows_cancel).setOnClickListener(listener);
    }
}
