/*
 * Fetches the backup as a JSON array with HttpUtil, then uses a main-looper Handler to save it,
 * toast the count and broadcast a refresh. saveRecords opens the app's database and checks each
 * record's documentid. It inserts the missing records, restores their images and returns how many
 * it inserted. A network failure only shows a toast. A bad response, or any failure while saving,
 * shows a failure toast with the raw response.
 */
package zhu.dingdong.backup_dingdongdata;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import zhu.dingdong.GZIPUtils;
import zhu.dingdong.HttpCallbackListener;
import zhu.dingdong.HttpUtil;
import zhu.dingdong.MyDatabaseHelper;
import zhu.dingdong.R;

/**
 * Imports the user's backup from the server. Records whose documentid is already in the local
 * table are skipped, so nothing local is overwritten; each new record's image is written back
 * into the external cache. The main list refreshes through the broadcast action.refreshMainActivity.
 */
public class DownloadDataFromPHP {
    private final Context context;
    /**
     * HttpUtil calls back on its own worker thread, so the toasts and the broadcast are posted
     * here to run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadDataFromPHP(Context context) {
        this.context = context;
    }

    public void getPHPData(String authentificationID, String downloaduser) {
        // Only downloaduser is URL-encoded; authentificationID is appended as given.
        String address = context.getString(R.string.WebServerURL) + context.getString(R.string.downloaddingdongdata_php_URL)
                + "?authentificationID=" + authentificationID + "&downloaduser=" + URLEncoder.encode(downloaduser);
        HttpUtil.sendHttpRequest(address, new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The save runs first, so the toast shows how many records were
                            // actually inserted: three records with one already present give 2.
                            Toast.makeText(context, "已成功导入" + saveRecords(new JSONArray(response)) + "条记录", Toast.LENGTH_LONG).show();
                            context.sendBroadcast(new Intent("action.refreshMainActivity"));
                        } catch (Exception e) {
                            // Records inserted before the failure stay in the table, because the
                            // loop does not run inside a transaction.
                            Toast.makeText(context, "导入数据失败！" + response, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "无法访问服务器，请稍后再试。", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    //逐条写入本地没有的记录，返回写入的条数
    private int saveRecords(JSONArray jsonArray) throws Exception {
        // A new helper opens the database for this import only, and the database is closed after
        // the loop.
        SQLiteDatabase db = new MyDatabaseHelper(context, "dingdong_db.db", null, 1).getWritableDatabase();
        int count = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // title, category, bell and other arrive URL-encoded and are decoded as UTF-8; the
            // remaining fields are stored as received. A missing key makes getString throw, which
            // ends the import.
            Dingdongdata data = new Dingdongdata(null, jsonObject.getString("documentid"), jsonObject.getString("phonenumber"),
                    URLDecoder.decode(jsonObject.getString("title"), "UTF-8"), URLDecoder.decode(jsonObject.getString("category"), "UTF-8"),
                    jsonObject.getString("creat_datetime"), jsonObject.getString("dingdong_datetime"), jsonObject.getString("remindflag"),
                    URLDecoder.decode(jsonObject.getString("bell"), "UTF-8"), jsonObject.getString("num_a"), jsonObject.getString("num_b"),
                    jsonObject.getString("num_c"), jsonObject.getString("USER_IMAGE_NAME"), null,
                    URLDecoder.decode(jsonObject.getString("other"), "UTF-8"));
            String imageFile = jsonObject.getString("USER_IMAGE_FILE");
            // If the documentid is already in the table, the record is skipped and not counted, so
            // importing the same backup twice adds nothing the second time.
            Cursor cursor = db.rawQuery("select id from dingdong where documentid=?", new String[]{data.getDocumentid()});
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("documentid", data.getDocumentid());
            values.put("phonenumber", data.getPhonenumber());
            values.put("title", data.getTitle());
            values.put("category", data.getCategory());
            values.put("creat_datetime", data.getCreat_datetime());
            values.put("dingdong_datetime", data.getDingdong_datetime());
            values.put("remindflag", data.getRemindflag());
            values.put("bell", data.getBell());
            values.put("num_a", data.getNum_a());
            values.put("num_b", data.getNum_b());
            values.put("num_c", data.getNum_c());
            values.put("USER_IMAGE_NAME", data.getUSER_IMAGE_NAME());
            values.put("other", data.getOther());
            db.insert("dingdong", null, values);
            // The image is written only when the record names a file and the backup carries its
            // content. A record without a picture is still inserted and counted.
            if (!data.getUSER_IMAGE_NAME().equals("") && !imageFile.equals("")) {
                GZIPUtils.stringToFile(imageFile, data.getUSER_IMAGE_NAME());
            }
            count++;
        }
        db.close();
        return count;
    }
}
