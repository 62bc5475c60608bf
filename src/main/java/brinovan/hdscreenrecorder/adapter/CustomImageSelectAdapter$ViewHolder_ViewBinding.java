/*
 * Binds a CustomImageSelectAdapter.ViewHolder to the views of its row. The constructor finds the
 * frame, image and overlay views by id, stores them in the holder's fields, and attaches a
 * debouncing click listener to the frame that forwards to the holder's onClick. unbind reverses
 * this: it clears the fields and the listener, and a second call throws IllegalStateException.
 */
package brinovan.hdscreenrecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brinovan.hdscreenrecorder.R;

public class CustomImageSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomImageSelectAdapter.ViewHolder target;

  /**
   * Keeps the frame that received the click listener, so unbind can detach it after target is
   * cleared.
   */
  private View view2131624143;

  @UiThread
  public CustomImageSelectAdapter$ViewHolder_ViewBinding(final CustomImageSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.frame = Utils.findRequiredView(source, R.id.frame, "field 'frame'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
    // Looks up R.id.frame a second time for the click handler, which gives the same view assigned
    // to target.frame.
    view = Utils.findRequiredView(source, R.id.frame, "method 'onClick'");
    view2131624143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomImageSelectAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frame = null;
    target.imageView = null;
    target.viewAlpha = null;

    view2131624143.setOnClickListener(null);
    view2131624143 = null;
  }
}
