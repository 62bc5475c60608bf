/*
 * Listener for tap and long press, each passing the touched item as an Object.
 */
package brinovan.hdscreenrecorder.utility;

public interface ICallBackClick {

    void onClick(Object object);
    void onLongClick(Object object);
}
