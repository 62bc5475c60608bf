/*
 * Binds a CustomImageSelectSelectedAdapter.ViewHolder to its row. The close button, the frame (as
 * a FrameLayout) and the image view are looked up by id and stored in the holder. A debouncing
 * listener on the frame forwards clicks to the holder's onClick. unbind clears the fields and the
 * listener once; calling it again throws IllegalStateException.
 */
package brinovan.hdscreenrecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brinovan.hdscreenrecorder.R;

public class CustomImageSelectSelectedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomImageSelectSelectedAdapter.ViewHolder target;

  /**
   * Stores the frame that owns the click listener, so unbind can remove the listener later.
   */
  private View view2131624143;

  @UiThread
  public CustomImageSelectSelectedAdapter$ViewHolder_ViewBinding(
      final CustomImageSelectSelectedAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.btnClose = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    // Same id as the frame field, fetched again for the click binding.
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
    CustomImageSelectSelectedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.frame = null;
    target.imageView = null;

    view2131624143.setOnClickListener(null);
    view2131624143 = null;
  }
}
