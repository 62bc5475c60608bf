// A small stand-in for the Circular Floating Action Menu library's FloatingActionMenu, written
// for this app from its callers (SystemOverlayMenuService): only the members the app calls.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-action views laid out on an arc around a main button; a click on the main button opens or
 * closes the menu.
 *
 * <p>Only the system-overlay mode is written, the one the app uses: each sub-action view is
 * added as its own overlay window on open and removed on close. Angles are in degrees, clockwise
 * from the right (screen y points down, so 90 is below the button and 270 above it). Opening and
 * closing are immediate; the {@code animated} flag is accepted and not used.
 */
public class FloatingActionMenu {

    /** Told when the menu opens or closes. */
    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    private final Context context;
    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final List<Item> subActionItems;
    private boolean open;
    private MenuStateChangeListener stateChangeListener;

    FloatingActionMenu(Context context, View mainActionView, int startAngle, int endAngle,
                       int radius, List<Item> subActionItems) {
        this.context = context;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        mainActionView.setClickable(true);
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /** Adds each sub-action view as a window on the arc around the main button. */
    public void open(boolean animated) {
        WindowManager.LayoutParams mainParams =
                (WindowManager.LayoutParams) mainActionView.getLayoutParams();
        int mainWidth = mainActionView.getWidth() > 0
                ? mainActionView.getWidth() : mainActionView.getMeasuredWidth();
        int mainHeight = mainActionView.getHeight() > 0
                ? mainActionView.getHeight() : mainActionView.getMeasuredHeight();
        int centerX = mainParams.x + mainWidth / 2;
        int centerY = mainParams.y + mainHeight / 2;

        int count = subActionItems.size();
        int arc = endAngle - startAngle;
        // A full circle would put the last item on the first one, so it is split in count parts.
        int divisions = (arc % 360 == 0 || count == 1) ? count : count - 1;
        WindowManager windowManager = getWindowManager();
        for (int i = 0; i < count; i++) {
            Item item = subActionItems.get(i);
            double angle = Math.toRadians(startAngle + (double) arc * i / divisions);
            int itemX = centerX + (int) Math.round(radius * Math.cos(angle));
            int itemY = centerY + (int) Math.round(radius * Math.sin(angle));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    item.width, item.height, mainParams.type, mainParams.flags, mainParams.format);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = itemX - item.width / 2;
            params.y = itemY - item.height / 2;
            windowManager.addView(item.view, params);
        }
        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    /** Removes the sub-action windows. */
    public void close(boolean animated) {
        WindowManager windowManager = getWindowManager();
        for (Item item : subActionItems) {
            windowManager.removeView(item.view);
        }
        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    static class Item {
        final View view;
        final int width;
        final int height;

        Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    /** Builds a {@link FloatingActionMenu}. */
    public static class Builder {
        private final Context context;
        private final List<Item> subActionItems = new ArrayList<Item>();
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View actionView;

        public Builder(Context context, boolean systemOverlay) {
            if (!systemOverlay) {
                throw new UnsupportedOperationException("Only system-overlay menus are supported");
            }
            this.context = context;
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new Item(subActionView, width, height));
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(context, actionView, startAngle, endAngle, radius,
                    subActionItems);
        }
    }
}
