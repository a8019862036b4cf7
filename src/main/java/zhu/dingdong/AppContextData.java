/*
 * Holds, in static fields, the state that screens pass to one another without intents: the
 * signed-in phone number, the fields of the record in hand, and the path of the image folder. The
 * values live as long as the process, so a screen sees whatever another screen set before it.
 * setAllVarEmpty resets the record fields between records and keeps the login.
 */
package zhu.dingdong;

import com.mob.tools.utils.DeviceHelper;

/**
 * Values shared by the screens: the signed-in phone number and the record being handled on
 * Add_An_Account. Every value starts as "" because the callers compare them with equals.
 */
public class AppContextData {
    /**
     * Only setPhonenumber changes this; setAllVarEmpty leaves it alone.
     */
    private static String phonenumber = "";
    private static String flag = "";
    private static String documentid = "";
    private static String title = "";
    private static String num_a = "";
    private static String num_b = "";
    private static String num_c = "";
    private static String dingdong_datetime = "";
    private static String remindflag = "";
    private static String UserImageName = "";

    //清空记录相关的全局变量，登录用户的手机号保留
    public static void setAllVarEmpty() {
        // Every field except phonenumber returns to its starting value, so a new record starts
        // with no leftover title, times or image.
        flag = "";
        documentid = "";
        title = "";
        num_a = "";
        num_b = "";
        num_c = "";
        dingdong_datetime = "";
        remindflag = "";
        UserImageName = "";
    }

    //应用的外部缓存目录，以"/"结尾，图片文件都存在这里
    public static String getExternalCacheDir() {
        // This reads through DeviceHelper's application on each call, so it needs no Context. The
        // trailing slash lets callers append a file name: a name img.jpg gives <cache
        // path>/img.jpg.
        return DeviceHelper.getApplication().getExternalCacheDir().getPath() + "/";
    }

    public static String getPhonenumber() {
        return phonenumber;
    }

    public static void setPhonenumber(String phonenumber) {
        AppContextData.phonenumber = phonenumber;
    }

    public static String getflag() {
        return flag;
    }

    public static void setflag(String flag) {
        AppContextData.flag = flag;
    }

    public static String getDocumentid() {
        return documentid;
    }

    public static void setDocumentid(String documentid) {
        AppContextData.documentid = documentid;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        AppContextData.title = title;
    }

    public static String getNum_a() {
        return num_a;
    }

    public static void setNum_a(String num_a) {
        AppContextData.num_a = num_a;
    }

    public static String getNum_b() {
        return num_b;
    }

    public static void setNum_b(String num_b) {
        AppContextData.num_b = num_b;
    }

    public static String getNum_c() {
        return num_c;
    }

    public static void setNum_c(String num_c) {
        AppContextData.num_c = num_c;
    }

    public static String getDingdong_datetime() {
        return dingdong_datetime;
    }

    public static void setDingdong_datetime(String dingdong_datetime) {
        AppContextData.dingdong_datetime = dingdong_datetime;
    }

    public static String getRemindflag() {
        return remindflag;
    }

    public static void setRemindflag(String remindflag) {
        AppContextData.remindflag = remindflag;
    }

    public static String getUserImageName() {
        return UserImageName;
    }

    /**
     * This setter assigns the field directly, without the class prefix, because the parameter name
     * differs in case.
     */
    public static void setUserImageName(String userImageName) {
        UserImageName = userImageName;
    }
}
