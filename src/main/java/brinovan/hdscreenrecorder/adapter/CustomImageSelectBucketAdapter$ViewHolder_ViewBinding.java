/*
 * Binds a CustomImageSelectBucketAdapter.ViewHolder to its row views. The constructor looks up the
 * frame, image, name container, ripple view, count text, name text and overlay by id and assigns
 * them to the holder. It then wires a debouncing listener on the frame that calls the holder's
 * onClick. unbind nulls those fields, removes the listener, and throws IllegalStateException if it
 * is called again.
 */
package brinovan.hdscreenrecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brinovan.hdscreenrecorder.R;

public class CustomImageSelectBucketAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomImageSelectBucketAdapter.ViewHolder target;

  /**
   * The frame view holding the click listener, kept so unbind can detach the listener.
   */
  private View view2131624143;

  @UiThread
  public CustomImageSelectBucketAdapter$ViewHolder_ViewBinding(
      final CustomImageSelectBucketAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.frame = Utils.findRequiredView(source, R.id.frame, "field 'frame'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    target.nameCont = Utils.findRequiredViewAsType(source, R.id.nameCont, "field 'nameCont'", LinearLayout.class);
    target.rippleView = Utils.findRequiredView(source, R.id.rippleView, "field 'rippleView'");
    target.textCount = Utils.findRequiredViewAsType(source, R.id.textCount, "field 'textCount'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
    // R.id.frame is fetched again for the click handler, which yields the same view as
    // target.frame.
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
    CustomImageSelectBucketAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frame = null;
    target.imageView = null;
    target.nameCont = null;
    target.rippleView = null;
    target.textCount = null;
    target.textView = null;
    target.viewAlpha = null;

    view2131624143.setOnClickListener(null);
    view2131624143 = null;
  }
}
