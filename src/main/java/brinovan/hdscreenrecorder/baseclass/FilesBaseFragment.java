/*
 * Base for fragments that list media files: it inflates a shared layout with a progress bar and
 * two lists, loads data on a background thread through the abstract fetchFromCursor, and hands the
 * result to fetchCompleted on the main thread. onStart creates a main-thread Handler, registers a
 * ContentObserver on external video media and starts the first load, and each media change
 * restarts loading. The loader thread and the handler talk through two message codes. onStop joins
 * the loader before clearing the handler, so onStart and onStop must run in pairs.
 */
package brinovan.hdscreenrecorder.baseclass;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import brinovan.hdscreenrecorder.R;
import brinovan.hdscreenrecorder.adapter.CustomImageSelectBucketAdapter;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

 public abstract class FilesBaseFragment extends Fragment {

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.recyclerViewSelected)
    protected RecyclerView recyclerViewSelected;
    @BindView(R.id.txtNoItems)
    protected TextView txtNoItems;


    protected ContentObserver observer;

    protected Thread thread;
    protected Handler handler;
    /**
     * Values for Message.what; as final ints with constant initializers they can serve as case
     * labels in the handler's switch.
     */
    private final int FETCH_STARTED = 2001;
    private final int FETCH_COMPLETED = 2002;

    protected CustomImageSelectBucketAdapter adapter;
    protected AppUtilityMethods appUtilityMethods;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUtilityMethods = AppUtilityMethods.getInstance();
    }

    //Override methods
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_photos, container, false);
        // The annotated view fields are set here, before onStart creates the handler that uses
        // them.
        ButterKnife.bind(this, view);
        return view;
    }


    public void onStart() {
        super.onStart();

        // Created without a Looper argument inside onStart, so it uses the main thread's Looper
        // and may change views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    case FETCH_COMPLETED:
                        progressBar.setVisibility(View.GONE);
                        // fetchCompleted runs only while the list has no adapter, that is on the
                        // first load; later reloads from the observer only hide the progress bar.
                        if (null==recyclerView.getAdapter()){
                            fetchCompleted();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // onChange is delivered through the handler, so loadFiles runs on the main thread.
        observer = new ContentObserver(handler) {
            public void onChange(boolean selfChange) {
                loadFiles();
            }
        };

        // With notifyForDescendants false, changes reported on an item URI beneath this collection
        // URI do not call onChange.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);

        // Starts the first load right away instead of waiting for a media change.
        loadFiles();
    }

    /**
     * Called on the main thread after a first load, once the progress bar is hidden.
     */
    protected abstract void fetchCompleted();

    /**
     * Runs on the background loader thread, so it must not touch views; an interrupt seen right
     * after it skips the completion message.
     */
    protected abstract void fetchFromCursor();

    private void loadFiles() {
        // A loader still running is interrupted but not waited for, so the main thread never
        // blocks on it; once interrupted it posts no result.
        if (thread != null) {
            thread.interrupt();
        }

        thread = new Thread(new ImageLoaderRunnable());
        thread.start();
    }

    /**
     * Unlike loadFiles, this waits for the loader to end, so once it returns that thread can post
     * nothing more.
     */
    private void abortLoading() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                // If the main thread is interrupted while waiting, the stack trace is printed and
                // onStop carries on.
                thread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must come before clearing the handler: the join ensures the loader posts nothing after
        // the queue is emptied.
        abortLoading();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        observer = null;

        if (handler != null) {
            // A null token removes every pending callback and message, so a queued FETCH_COMPLETED
            // cannot reach the views after the fragment stops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Refreshes the list after its data changed; does nothing until a subclass has set adapter.
     */
    public void notifyAdapter(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    // Loads the files in the background and reports start and end to the handler
    private class ImageLoaderRunnable implements Runnable {
        public void run() {
            // Lowers this thread's priority so the cursor work competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner is shown only while adapter is still null, so a reload after data is
            // already showing keeps the list visible.
            if (null == adapter) {
                final Message message = handler.obtainMessage();
                message.what = FETCH_STARTED;
                message.sendToTarget();
            }
            // Thread.interrupted also clears the flag, so each check sees only interrupts that
            // came since the previous check.
            if (Thread.interrupted()) {
                return;
            } else {
                fetchFromCursor();
                if (Thread.interrupted()) {
                    return;
                }
                final Message message = handler.obtainMessage();
                message.what = FETCH_COMPLETED;
                message.sendToTarget();
                if (Thread.interrupted()) {
                    return;
                }
            }
        }
    }

}
