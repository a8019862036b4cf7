/*
 * Callback type that reports a single boolean result to the caller.
 */
package zhu.dingdong;

public interface OnBooleanListener {
    public void onClick(boolean resultIn);
}
