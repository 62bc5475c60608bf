/*
 * Callback that reports either a success object or a failure message string.
 */
package brinovan.hdscreenrecorder.utility;

public interface ICallbackResult {
    void onSuccess(Object object);
    void onFailure(String message);
}
