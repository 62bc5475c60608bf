/*
 * Single-method callback that hands back an untyped result when work finishes.
 */
package brinovan.hdscreenrecorder.utility;

public interface ICallBack {
    void onComplete(Object object);
}
