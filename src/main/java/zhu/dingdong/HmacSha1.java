package zhu.dingdong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a text with HMAC-SHA1 under the app's own key; the same text always gives the same
 * lower-case hex signature. Used as the server user id and as the backup's authentication id.
 */
public class HmacSha1 {
    private static final String KEY = "zhu.dingdong";

    public String getsignature(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
