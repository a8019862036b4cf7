/*
 * Callback pair for asynchronous HTTP requests: onFinish receives the response body, onError the
 * failure.
 */
package zhu.dingdong;

public interface HttpCallbackListener
{
    //实现对网络请求和返回结果的回调处理
    void onFinish(String response);
    void onError(Exception e);
}
