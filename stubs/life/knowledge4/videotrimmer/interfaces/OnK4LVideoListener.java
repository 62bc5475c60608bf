// A small stand-in for the K4LVideoTrimmer library's OnK4LVideoListener, written for this app
// from its callers (TrimmerActivity, MergeActivity): only the members the app calls.
package life.knowledge4.videotrimmer.interfaces;

/** Told when the trimmer's clip is ready. */
public interface OnK4LVideoListener {

    void onVideoPrepared();
}
