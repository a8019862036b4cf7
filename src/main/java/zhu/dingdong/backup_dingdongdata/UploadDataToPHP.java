/*
 * Uploads a batch of records plus image files to a server as one multipart POST, showing a
 * horizontal progress dialog and reporting the result in a toast. The constructor only stores the
 * context, URL, JSON object and file paths; sendMultipart then adds three string fields from the
 * JSON as form parts, wraps each existing file with createCustomRequestBody, and enqueues the
 * request. While the bodies are written, their listeners add each chunk to transferred, which
 * against filesLength drives the dialog percentage. OkHttp's callbacks pass the response text, or
 * a fixed message on failure, to the handler, which compares it with "uploadsuccess" and shows the
 * toast.
 */
package zhu.dingdong.backup_dingdongdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDataToPHP extends AppCompatActivity {
    /**
     * Every file part gets this type, whatever the file actually contains.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("image/*");

    /**
     * Used as the message code for both responses and failures; the handler tells them apart only
     * by the text.
     */
    public static final int HTTPCONNECT_SUCCESS = 1;

    List<String> filePathList;
    private String url_str;
    private Context context;

    /**
     * Expected to hold the string keys authentificationID, uploaduser and dingdongUploadDatas, the
     * last being a JSON array in text form.
     */
    JSONObject jsonObject;

    private int recordCount;
    /**
     * Byte counters shared by all file listeners; filesLength is summed before the request starts,
     * transferred grows while bodies are written.
     */
    private long transferred;
    private long filesLength;

    private ProgressDialog pd;

    //handler
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is created along with this object, so it binds to the constructing thread's
        // Looper, and messages sent from OkHttp's background callbacks are handled there, where
        // the toast can be shown.
        @Override
        public boolean handleMessage(Message msg) {
            String response = (String) msg.obj;
            switch (msg.what) {
                case HTTPCONNECT_SUCCESS:
                    try {
                        // Only an exact match counts as success; any other body, including the
                        // fixed failure text from onFailure, is appended to the failure toast.
                        if (response.equals("uploadsuccess")) {
                            Toast.makeText(context, "已成功备份" + recordCount + "条记录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "备份数据失败！" + response, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }

                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    public UploadDataToPHP(Context context,String url_str, JSONObject jsonObject,List<String> filePathList) {
        this.context = context;
        this.url_str = url_str;
        this.jsonObject = jsonObject;
        this.filePathList = filePathList;
    }


    // 构建并创建一个进度提示:
    public void sendMultipart() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在备份数据...");
        pd.setCancelable(false);
        // A maximum of 100 makes the progress value a percentage.
        pd.setMax(100);
        pd.show();

        // 构建Http客户端:
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient = builder.build();

        // 构建RequestBody:
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        try {
            // The array is parsed only to count records; the same raw string is sent unchanged
            // below, and a missing key skips the remaining form parts.
            String iniDatasString=jsonObject.getString("dingdongUploadDatas");
            JSONArray jsonArray = new JSONArray(iniDatasString);
            recordCount=jsonArray.length();

            multipartBody.addFormDataPart("authentificationID", jsonObject.getString("authentificationID"));
            multipartBody.addFormDataPart("uploaduser", jsonObject.getString("uploaduser"));
            multipartBody.addFormDataPart("dingdongUploadDatas", jsonObject.getString("dingdongUploadDatas"));

        }catch (Exception e){

        }

        // Counts only files that exist, so part names stay consecutive: paths a, missing, b become
        // file0 = a and file1 = b.
        int i=0;
        for (String filePath : filePathList) {
            File file = new File(filePath);
            //计算所有文件大小
            filesLength=filesLength+file.length();

            if (file.exists()) { //文件是否存在
                // 转换为带进度监听的RequestBody
                multipartBody.addFormDataPart("file"+i, file.getName(), createCustomRequestBody(MEDIA_TYPE, file, new ProgressListener() {
                    @Override
                    public void onProgress(long readCount) {
                        transferred = transferred + readCount;
                        // Multiplies before dividing to keep integer precision in long arithmetic:
                        // after 512 of 4000 bytes, 512*100/4000 = 12.
                        pd.setProgress((int)(transferred*100 / filesLength));
                    }
                }));
                i++;
            }
        }

        // 构建请求:
        RequestBody requestBody = multipartBody.build();

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID ...")
                .url(url_str)
                .post(requestBody)
                .build();


        // 异步请求:
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败，经handler提示失败
                pd.dismiss();
                // Sent as a String so the handler's cast holds; it never equals "uploadsuccess",
                // so it shows as a failure.
                handler.obtainMessage(HTTPCONNECT_SUCCESS, "无法访问服务器，请稍后再试。").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                pd.dismiss();
                Message msg = new Message();
                msg.what = HTTPCONNECT_SUCCESS;
                // The body is read fully on OkHttp's thread; any HTTP status reaches the handler,
                // and only this text decides success.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        });

    }

    // 监听进度的回调:
    interface ProgressListener {
        /**
         * Receives the size of the latest chunk, not a running total; the caller accumulates it.
         */
        void onProgress(long totalBytes);
    }

    /**
     * 将需要上传的文件转换为RequestBody
     *
     * @param contentType 文件类型
     * @param file        文件
     * @param listener    监听
     * @return 带进度监听的RequestBody
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Reporting the file's length lets OkHttp declare a fixed size for this part
                // instead of streaming it with an unknown length.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Reads up to 512 bytes per pass, writes them and reports that count, so a
                    // 1300-byte file reports 512, 512 and 276.
                    for (long readCount; (readCount = source.read(buf, 512)) != -1; ) {
                        sink.write(buf, readCount);
                        listener.onProgress(readCount);
                    }
                    sink.flush();
                } catch (Exception e) {
                    // The request fails instead of going on with a short body.
                    e.printStackTrace();
                    throw new IOException(e);
                } finally {
                    // Closes the file on success and on failure alike.
                    if (source != null) source.close();
                }
            }
        };
    }
}
