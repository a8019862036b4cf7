// Stand-in for Mob's SMS sign-in service (cn.smssdk), which no package registry serves; see README.
package cn.smssdk;

/**
 * Told the result of each request made through SMSSDK.
 */
public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
