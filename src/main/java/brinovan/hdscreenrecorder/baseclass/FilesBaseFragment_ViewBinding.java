/*
 * Sets the four view fields of a FilesBaseFragment by id from an inflated view, and clears them
 * again on unbind.
 */
package brinovan.hdscreenrecorder.baseclass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import brinovan.hdscreenrecorder.R;

public class FilesBaseFragment_ViewBinding implements Unbinder {
  private FilesBaseFragment target;

  @UiThread
  public FilesBaseFragment_ViewBinding(FilesBaseFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted name only
    // labels that error.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewSelected = Utils.findRequiredViewAsType(source, R.id.recyclerViewSelected, "field 'recyclerViewSelected'", RecyclerView.class);
    target.txtNoItems = Utils.findRequiredViewAsType(source, R.id.txtNoItems, "field 'txtNoItems'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilesBaseFragment target = this.target;
    // A second unbind fails instead of passing silently, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected while the fragment object lives on.
    target.progressBar = null;
    target.recyclerView = null;
    target.recyclerViewSelected = null;
    target.txtNoItems = null;
  }
}
