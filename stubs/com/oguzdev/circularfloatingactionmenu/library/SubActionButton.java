// A small stand-in for the Circular Floating Action Menu library's SubActionButton, written
// for this app from its callers (SystemOverlayMenuService): only the members the app calls.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One item of a {@link FloatingActionMenu}: a frame holding a content view, sized by its layout
 * parameters.
 */
public class SubActionButton extends FrameLayout {

    SubActionButton(Context context, FrameLayout.LayoutParams layoutParams, Drawable background,
                    View contentView, FrameLayout.LayoutParams contentParams) {
        super(context);
        if (layoutParams != null) {
            setLayoutParams(layoutParams);
        }
        if (background != null) {
            // Each button gets its own copy, so pressed states don't cross between buttons.
            Drawable.ConstantState state = background.getConstantState();
            setBackground(state != null ? state.newDrawable().mutate() : background);
        }
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView, contentParams);
        }
        setClickable(true);
    }

    /** Builds sub-buttons; one builder may build several, each with its own content view. */
    public static class Builder {
        private final Context context;
        private FrameLayout.LayoutParams layoutParams;
        private Drawable backgroundDrawable;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, layoutParams, backgroundDrawable, contentView,
                    contentParams);
        }
    }
}
