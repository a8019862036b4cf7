/*
 * Login screen: the user enters a mobile number, requests an SMS code through SMSSDK, types the
 * code and logs on against a web server, or skips login as a free user. SMSSDK results and HTTP
 * outcomes arrive on other callbacks and are turned into Messages for the main-thread handler,
 * which switches on the four int codes declared near the end of the class. The phone number
 * captured when the code is requested is reused when logging on, so the request must come first,
 * and the code field stays unfocusable until the send succeeds. A successful server reply is
 * stored as the active user row in the local SQLite user table, then MainActivity starts and this
 * screen finishes. A background thread also animates the circular progress bar on start.
 */
package zhu.dingdong;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for each view that onCreate wires up, and onClick dispatches
 * by view id.
 */
public class Denglu extends AppCompatActivity implements View.OnClickListener{

    EditText phonenumber_EditText;//手机号码
    EditText identifyingCode_EditText;//识别码
    Button huoquyanzhengma_Button,logon_Button,freelogon_Button;//获取验证码按钮，登陆按钮，免登录按钮

    LinearLayout appcoast;
    TextView agreement_TextView;

    /**
     * Set when the code is requested and reused by sendRegisterMessageToServer. After a successful
     * send the number field is locked, so the typed number cannot change before the code is
     * submitted.
     */
    String phonenumber;
    /**
     * Trimmed text of the code field, read on the logon click and appended to the server request.
     */
    String code;
    CountDownTimer countDownTimer;//获取验证码的倒计时，发送失败时取消

    //国家编号
    final String COUNTRYCODE = "86";
    final String MobAppKey = "YOUR_MOB_APP_KEY";

    //正在执行任务的进度
    int status = 0;
    /**
     * Goes up by one on each doWork call, so status runs 1, 2, … 100, which with 20 ms sleeps
     * takes about two seconds.
     */
    int counter = 0;
    CustomizedProgressBar customizedProgressBar;
    TextView mTvtDataIntegrity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        //加载登录界面的布局
        setContentView(R.layout.denglu_layout);

        phonenumber_EditText=findViewById(R.id.phonenumber_EditText);
        identifyingCode_EditText=findViewById(R.id.identifyingCode_EditText);
        huoquyanzhengma_Button=findViewById(R.id.huoquyanzhengma_Button);
        huoquyanzhengma_Button.setOnClickListener(this);
        logon_Button=findViewById(R.id.logon_Button);
        logon_Button.setOnClickListener(this);
        freelogon_Button=findViewById(R.id.freelogon_Button);
        freelogon_Button.setOnClickListener(this);
        // The code field stays locked until handler case SEND_SUCCESS reports that the SMS was sent. It is
        // locked again when sending fails or the countdown ends.
        identifyingCode_EditText.setFocusable(false);
        identifyingCode_EditText.setFocusableInTouchMode(false);

        //应用使用权限管理协议，点击后弹出webview，展现一个网页
        agreement_TextView=findViewById(R.id.agreement_TextView);
        findViewById(R.id.agreement_TextView).setOnClickListener(this);

        //应用所属公司信息，点击后弹出webview，展现公司网站
        appcoast=findViewById(R.id.appcoast);
        appcoast.setOnClickListener(this);

        //自定义圆形进度条
        customizedProgressBar=findViewById(R.id.my_Customizedprogress);
        mTvtDataIntegrity=findViewById(R.id.tv_data_integrity);
        // Calls doWork until it returns 100 and posts one 0x111 message per step, so the bar is
        // redrawn 100 times. The widgets are touched only in mHandler, on the main thread.
        new Thread(){
            public void run(){
                while(status<100){
                    status=doWork();
                    Message m=new Message();
                    m.what=0x111;
                    mHandler.sendMessage(m);
                }
            }
        }.start();
    }

    //用于任务进度更新的handler
    private Handler mHandler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            //判断消息是否来自自定义的子线程
            switch (msg.what) {
                // Copies the shared status into the bar; the label text set here is the same on
                // every step.
                case 0x111:
                    customizedProgressBar.setCurrentCount(status);
                    mTvtDataIntegrity.setText("登 录");
            }
            // Returning false lets the Handler's own handleMessage run as well; here that is the
            // default, which does nothing.
            return false;
        }
    });

    //模拟一项工作，并更新工作的进度
    private int doWork(){
        //这般更新这个任务的完成度
        counter++;
        //这里是休眠20毫秒
        try {
            // The sleep paces the animation; without it the counter would reach 100 almost at
            // once.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return counter;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logon_Button://登陆事件
                //输入验证码直接登录
                //取得验证码
                code=identifyingCode_EditText.getText().toString().trim();
                // Only an empty code is rejected here. Any non-empty code goes to the server,
                // which decides whether it is valid.
                if(code.equals("")){
                    Toast.makeText(Denglu.this,"请输入验证码",Toast.LENGTH_LONG).show();
                }
                else{
                    sendRegisterMessageToServer();
                }
                break;
            case R.id.huoquyanzhengma_Button://获取验证码
                //实现倒计时功能
                phonenumber=phonenumber_EditText.getText().toString().trim();

                //简单检测手机号合法性
                //使用了正则表达式
                // The request and countdown start only when the number passes isMobile and a
                // network is active. Otherwise only a toast is shown.
                if(isMobile(phonenumber)) {
                    //判断手机网络情况
                    if (!isNetworkAvailable()) {
                        // No request is sent and the countdown is not started, so the button stays
                        // usable.
                        Toast.makeText(Denglu.this, "没有连通网络，无法发送请求。", Toast.LENGTH_LONG).show();
                    } else {
                        // sendCode only starts the request. The timer starts straight away, before
                        // the result is known, and the SEND_FAIL case cancels it.
                        sendCode(COUNTRYCODE, phonenumber);
                        // 120000 ms in total with 1000 ms ticks gives a two-minute lockout.
                        // Integer division shows, for example, 119500 ms left as 119 seconds.
                        countDownTimer = new CountDownTimer(120000, 1000) {//总时间和间隔都是以毫秒为单位
                            @Override
                            public void onTick(long millisUntilFinished) {//在次方法中处理相关控件
                                // Disabling on every tick keeps the button locked for the whole
                                // two minutes.
                                huoquyanzhengma_Button.setEnabled(false);
                                //毫秒转换成秒
                                huoquyanzhengma_Button.setText("已发送(" + millisUntilFinished / 1000 + "秒)");
                            }

                            @Override
                                public void onFinish() {
                                    // When the two minutes run out, the code field is locked and
                                    // cleared and the number field is unlocked, so a number can be
                                    // entered and a fresh code requested.
                                    huoquyanzhengma_Button.setEnabled(true);
                                    huoquyanzhengma_Button.setText("重新获取");
                                    identifyingCode_EditText.setFocusable(false);
                                    identifyingCode_EditText.setFocusableInTouchMode(false);
                                    identifyingCode_EditText.setText("");
                                    phonenumber_EditText.setFocusable(true);
                                    phonenumber_EditText.setFocusableInTouchMode(true);
                                    phonenumber_EditText.setBackgroundColor(Color.WHITE);
                                    phonenumber_EditText.requestFocus();
                                }
                            }.start();
                        }
                }else {
                    Toast.makeText(Denglu.this,"请填写正确的手机号！",Toast.LENGTH_LONG).show();
                }
                break;
			case R.id.agreement_TextView://使用协议权限管理
                //实现跳转页面
                Intent intent_temp=new Intent(this,Agreement.class);
                // The page address is the WebServerURL string followed by the agreement path
                // string; Agreement reads it from the "url" extra.
                intent_temp.putExtra("url", getResources().getString(R.string.WebServerURL) + getResources().getString(R.string.agreement_php_URL));
                intent_temp.putExtra("title","用户使用协议");
                startActivity(intent_temp);
                break;
			case R.id.freelogon_Button://免登录
                //程序直接登陆，以免费用户的身份，对内部数据进行管理
                AlertDialog.Builder builder = new AlertDialog.Builder( this ) ;
                builder.setTitle("提示，免登录模式时：") ;
                builder.setMessage( "\n· 可以正常使用本软件" + "\n· 无法使用备份和导入功能\n\n" +"继续吗？") ;
                builder.setPositiveButton( "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //设置唯一识别字符串，以免用户非登录情况下将来无法继续使用软件
                        Intent intent_temp=new Intent(Denglu.this,MainActivity.class);
                        // Stores the fixed marker string in place of a phone number before
                        // MainActivity starts. finish removes this screen so Back does not return
                        // to it.
                        AppContextData.setPhonenumber("未登录");
                        startActivity(intent_temp);
                        finish();
                    }
                });
                builder.setNegativeButton( "取消" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }) ;
                AlertDialog dialog = builder.create() ;
                dialog.show();
                break;
            case R.id.appcoast://所属公司
                Intent intent=new Intent(Denglu.this,Agreement.class);
                // Only the base WebServerURL is passed here, with no path appended.
                intent.putExtra("url",getResources().getString(R.string.WebServerURL));
                intent.putExtra("title","示例公司网站");
                startActivity(intent);
                break;
        }
    }

    //手机短信验证用handler
    private Handler handler=new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg){
            //判断信息属于来自子线程的message
            switch(msg.what){
                // Each sendCode call registers a new EventHandler, so unregistering here keeps
                // later requests from delivering duplicate messages. The code field is opened and
                // the number field locked, so the submitted code belongs to the number it was sent
                // to.
                case SEND_SUCCESS://验证码发送成功，进入异步消息处理
                    Toast.makeText(Denglu.this, "请注意查收短信。", Toast.LENGTH_LONG).show();
                    SMSSDK.unregisterAllEventHandler();
                    identifyingCode_EditText.setFocusable(true);
                    identifyingCode_EditText.setFocusableInTouchMode(true);
                    identifyingCode_EditText.setText("");
                    identifyingCode_EditText.requestFocus();
                    phonenumber_EditText.setFocusable(false);
                    phonenumber_EditText.setFocusableInTouchMode(false);
                    break;
                case SEND_FAIL://验证码发送失败，进入异步消息处理
                    Toast.makeText(Denglu.this, "发送请求失败。\n网络不通或当日发送数量超限。",
                            Toast.LENGTH_LONG).show();
                    SMSSDK.unregisterAllEventHandler();
                    // countDownTimer is always assigned by this point. onClick assigns it right
                    // after sendCode, and this message is only handled on the main thread after
                    // onClick has returned.
                    countDownTimer.cancel();
                    huoquyanzhengma_Button.setEnabled(true);
                    huoquyanzhengma_Button.setText("重新获取");
                    identifyingCode_EditText.setFocusable(false);
                    identifyingCode_EditText.setFocusableInTouchMode(false);
                    identifyingCode_EditText.setText("");
                    phonenumber_EditText.setFocusable(true);
                    phonenumber_EditText.setFocusableInTouchMode(true);
                    phonenumber_EditText.requestFocus();
                    break;
                case HTTPCONNECT_SUCCESS://网络访问服务器请求成功时
                    //解析返回的json数据，返回头是否为成功
                    //是的话进入应用
                    //否者显示异常信息
                    String flag = "";
                    String countrycode="";
                    // This local hides the field of the same name, so everything below uses the
                    // number returned by the server, not the one typed.
                    String phonenumber="";
                    String psuedoid="";
                    String username="";
                    String logon_datetime="";
                    String usericon="";
                    String token="";
                    String other="";
                    // msg.obj carries the raw body from onFinish. It is read as a JSON array and
                    // every element overwrites the same locals, so the last element wins. A parse
                    // failure leaves flag empty, which falls through to the error toast below.
                    String response = (String) msg.obj;
                    try {
                        JSONArray jsonArray=new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            flag = jsonObject.getString("flag");
                            countrycode= jsonObject.getString("countrycode");
                            phonenumber= jsonObject.getString("phonenumber");
                            psuedoid= jsonObject.getString("psuedoid");
                            // Only username, logon_datetime and other are URL-decoded; the
                            // remaining fields are stored as received.
                            username = URLDecoder.decode(jsonObject.getString("username"));
                            logon_datetime = URLDecoder.decode(jsonObject.getString("logon_datetime"));
                            usericon= jsonObject.getString("usericon");
                            token= jsonObject.getString("token");
                            other = URLDecoder.decode(jsonObject.getString("other"));

                        }
                    }catch(Exception e){

                    }
                    //登陆成功时的处理
                    if(flag.equals("success")) {
                        //登陆信息存储到本地sqlLite

                        //关联唯一id和唯一表，写入记录,根据需要更新
                        MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(Denglu.this, "dingdong_db.db", null, 1);
                        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();

                        ContentValues values=new ContentValues();
                        //更新已登陆的用户token为空,作为非活动用户
                        values.put("token","");
                        // First blanks the token of every row with the active user id, so only the
                        // row written next carries a token.
                        db.update("user", values, "userid=?",
                                new String[]{"active@user"});
                        //登陆用户成为活动用户
                        values.clear();
                        // The fixed id active@user marks the current user, and rows are told apart
                        // by phonenumber.
                        values.put("userid","active@user");
                        values.put("countrycode",countrycode);
                        values.put("phonenumber",phonenumber);
                        values.put("psuedoid",psuedoid);
                        values.put("username",username);
                        values.put("logon_datetime",logon_datetime);
                        Resources res=getResources();
                        Bitmap  bmp= BitmapFactory.decodeResource(res,R.mipmap.ic_launcher);
                        ByteArrayOutputStream os=new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG,100,os);
                        values.put("usericon",os.toByteArray());
                        values.put("usericon",usericon);
                        values.put("token",token);
                        values.put("other",other);

                        // Updates the row if one exists for this id and phone, otherwise inserts
                        // one. A repeat login with the same number therefore refreshes its row
                        // instead of adding another.
                        Cursor cursor=db.rawQuery("select * from user where userid='active@user' and phonenumber=?",new String[]{phonenumber});
                        if(cursor.moveToFirst()){
                            db.update("user", values, "userid=? and phonenumber=?",
                                    new String[]{"active@user", phonenumber});
                        }else{
                            db.insert("user", null, values);
                        }
                        values.clear();
                        cursor.close();
                        db.close();
                        //设置全局数据的唯一识别字符串
                        AppContextData.setPhonenumber(phonenumber);

                        Intent intent=new Intent(Denglu.this,MainActivity.class);
                        startActivity(intent);
                        //阻止返回，锁死！！！
                        finish();
                    }else{
                        //登陆失败时的处理，提示错误信息
                        try{
                            // On failure the whole body is shown after URL-decoding it as GBK; if
                            // decoding throws, nothing is shown.
                            Toast.makeText(Denglu.this, URLDecoder.decode(response,"GBK"), Toast.LENGTH_LONG).show();
                        }catch(Exception e){

                        }
                    }
                    break;
                case HTTPCONNECT_FAIL:
                    //因为返回的为字符串信息，故使用toast
                    Toast.makeText(Denglu.this, "无法访问服务器，请稍后再试。", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });

    //短信处理回调
    public void sendCode(String country, String phone) {
        // The listener is registered before the request so the result is not missed. Any result
        // other than RESULT_COMPLETE is reported as failure (SEND_FAIL).
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {//回调完成
                    //验证码发送成功
                    Message message = new Message();
                    message.what = SEND_SUCCESS;
                    // Posting to handler moves the UI updates onto the main thread, whatever
                    // thread afterEvent runs on.
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_FAIL;
                    handler.sendMessage(message);
                }
            }
        });
        //请求验证码
        SMSSDK.getVerificationCode(country, phone);//发送短信
    }

    @Override
    protected void onDestroy() {
        // Removes any listener still registered from sendCode, so none remains once this screen is
        // gone.
        super.onDestroy();
        //登陆页面消亡之前取消短信回调
        SMSSDK.unregisterAllEventHandler();
    }

    //当输入验证码完毕点击登陆按钮，所必须执行的操作
    protected void sendRegisterMessageToServer(){
        //向服务器提交数据，创建用户
        String address;
        String usrid;

        //由手机号生成签名作为用户id
        HmacSha1 hmacSha1= new HmacSha1();
        // The userid sent to the server is the HmacSha1.getsignature result over the phone number,
        // not the number itself.
        usrid=hmacSha1.getsignature(phonenumber);
        // The query string carries flag=logon, the signed id, country code 86, the phone, a device
        // id from UniquePsuedoID, an empty token, the app key and the typed code.
        address="?"+"flag=logon&userid=" + usrid + "&countrycode="+COUNTRYCODE+"&phonenumber=" + phonenumber + "&psuedoid=" + UniquePsuedoID.getUniquePsuedoID()+ "&token=&MobAppKey=" + MobAppKey+"&code=" + code;
        // The full URL is the WebServerURL string, then the database php path string, then the
        // query.
        address=getResources().getString(R.string.WebServerURL)+ getResources().getString(R.string.databaseaccess_php_URL)+address;
        // Both outcomes are handed to the main-thread handler: HTTPCONNECT_SUCCESS with the response body, or
        // HTTPCONNECT_FAIL with the exception text.
        HttpUtil.sendHttpRequest(address, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Message message=new Message();
                message.what=HTTPCONNECT_SUCCESS;
                message.obj=response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Exception e) {
                Message message=new Message();
                message.what=HTTPCONNECT_FAIL;
                message.obj=e.toString();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
     * matches() must cover the whole string, so 13812345678 passes while 12812345678 and
     * 1381234567 fail. A null or empty string returns false before the regex is tried.
     */
    public static boolean isMobile(String num) {
        //"[1]"代表下一位为数字可以是几，"[0-9]"代表可以为0-9中的一个，"[5,7,9]"表示可以是5,7,9中的任意一位,[^4]表示除4以外的任何一个,\\d{9}"代表后面是可以是0～9的数字，有9位。
        String m = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(num)) {
            return false;
        }else { //通过正则匹配
            return num.matches(m);
        }
    }
    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported and that
     * network says it is available. Every other case returns false.
     */
    public boolean isNetworkAvailable() {
        // 是否能够监听到网络地址的条件
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            // 获取连接管理器中的网络信息
            NetworkInfo mNetworkInfo = connMgr.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                //是否网络状态为可用
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Message codes for handler. The SMS outcomes use 1 and 2 and the HTTP outcomes 3 and 4; they
     * must stay distinct because they are switch cases.
     */
    public static final int HTTPCONNECT_SUCCESS = 3;
    public static final int HTTPCONNECT_FAIL = 4;
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAIL = 2;

    /**
     * getRepeatCount() == 0 limits the dialog to the first Back event, so holding the key does not
     * stack dialogs.
     */
    public boolean onKeyDown ( int keyCode, KeyEvent event)
    {
        //按下BACK，同时没有重复
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            showExitDialog();
        }
        return false;
    }
    /**
     * Confirming finishes this screen. Declining does nothing, and the dialog closes on its own.
     */
    protected void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle("提示") ;
        builder.setMessage( "确定要退出叮咚吗？" ) ;
        builder.setPositiveButton( "确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton( "不" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //没有任何操作
            }
        }) ;
        AlertDialog dialog = builder.create() ;
        dialog.show();
    }
}
