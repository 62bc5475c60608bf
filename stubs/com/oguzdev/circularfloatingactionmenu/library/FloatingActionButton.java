// A small stand-in for the Circular Floating Action Menu library's FloatingActionButton, written
// for this app from its callers (SystemOverlayMenuService): only the members the app calls.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A button holding one content view. Only the system-overlay mode the app uses is written: the
 * button is its own window, added to the WindowManager at a screen position when built and
 * removed by {@link #detach()}.
 *
 * <p>Positions ({@link Builder#setPosition(int)}): 1 top centre, 2 top right, 3 right centre,
 * 4 bottom right, 5 bottom centre, 6 bottom left, 7 left centre, 8 top left. The window keeps
 * TOP|LEFT gravity and the position becomes its absolute x and y, so a menu can read the
 * button's place from its WindowManager.LayoutParams.
 */
public class FloatingActionButton extends FrameLayout {

    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_RIGHT_CENTER = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_BOTTOM_CENTER = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_LEFT_CENTER = 7;
    public static final int POSITION_TOP_LEFT = 8;

    FloatingActionButton(Context context, ViewGroup.LayoutParams layoutParams, boolean systemOverlay,
                         int position, int backgroundResId, View contentView,
                         FrameLayout.LayoutParams contentParams) {
        super(context);
        if (backgroundResId != 0) {
            setBackgroundResource(backgroundResId);
        }
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView, contentParams);
        }
        setClickable(true);
        if (systemOverlay) {
            WindowManager.LayoutParams params = layoutParams != null
                    ? (WindowManager.LayoutParams) layoutParams
                    : Builder.getDefaultSystemWindowParams(context);
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int freeX = metrics.widthPixels - getMeasuredWidth();
            int freeY = metrics.heightPixels - getMeasuredHeight();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            switch (position) {
                case POSITION_TOP_CENTER: params.x = freeX / 2; params.y = 0; break;
                case POSITION_TOP_RIGHT: params.x = freeX; params.y = 0; break;
                case POSITION_RIGHT_CENTER: params.x = freeX; params.y = freeY / 2; break;
                case POSITION_BOTTOM_CENTER: params.x = freeX / 2; params.y = freeY; break;
                case POSITION_BOTTOM_LEFT: params.x = 0; params.y = freeY; break;
                case POSITION_LEFT_CENTER: params.x = 0; params.y = freeY / 2; break;
                case POSITION_TOP_LEFT: params.x = 0; params.y = 0; break;
                default: params.x = freeX; params.y = freeY; break;
            }
            setLayoutParams(params);
            getWindowManager().addView(this, params);
        }
    }

    /** Removes the button's window. */
    public void detach() {
        getWindowManager().removeView(this);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Builds a {@link FloatingActionButton}. */
    public static class Builder {
        private final Context context;
        private boolean systemOverlay;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private int backgroundResId;
        private int position = POSITION_BOTTOM_RIGHT;
        private ViewGroup.LayoutParams layoutParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableResId) {
            this.backgroundResId = drawableResId;
            return this;
        }

        /** One of the POSITION_* constants (see the class comment). */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(context, layoutParams, systemOverlay, position,
                    backgroundResId, contentView, contentParams);
        }

        /** Window parameters of a wrap-sized, non-focusable, translucent overlay at TOP|LEFT. */
        @SuppressWarnings("deprecation")
        public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            return params;
        }
    }
}
