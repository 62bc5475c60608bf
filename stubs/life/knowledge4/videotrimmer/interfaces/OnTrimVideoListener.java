// A small stand-in for the K4LVideoTrimmer library's OnTrimVideoListener, written for this app
// from its callers (TrimmerActivity, MergeActivity): only the members the app calls.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/** Told how a trim started, ended, was cancelled or failed. */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
