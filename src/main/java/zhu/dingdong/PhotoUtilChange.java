/*
 * Two helpers for pictures. One opens the photo-source popup at the bottom of a given view and
 * returns it so the caller can dismiss it. The other writes a bitmap to a file as JPEG.
 */
package zhu.dingdong;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the record screen.
 */
public class PhotoUtilChange {

    //在parent的底部弹出选择图片的窗口
    public static SelectPhotoPopupWindow getPicPopupWindow(Context context, View.OnClickListener listener, View parent) {
        SelectPhotoPopupWindow popupWindow = new SelectPhotoPopupWindow(context, listener);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    //将图片以给定的质量压缩后写入文件，没有图片时文件不变
    public static void compressImage(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // quality runs from 0 to 100, as Bitmap.compress takes it. An IOException is only
            // printed, so callers get no sign that the file was not written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
