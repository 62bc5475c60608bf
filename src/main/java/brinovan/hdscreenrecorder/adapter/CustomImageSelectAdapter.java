/*
 * Feeds a RecyclerView grid of FileImage thumbnails, sized four to a screen width and loaded with
 * Glide. Rows slide in the first time they are shown, and an overlay view marks selected images.
 * Each bound frame carries its FileImage and its position as tags, and the holder's click handler
 * reads them back. In multi-select mode a click flips the item's isSelected flag and mirrors it
 * into paths, up to the hosting GalleryActivity's maxSelectionPhotos. Every click is then reported
 * through the ICallBack.
 */
package brinovan.hdscreenrecorder.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brinovan.hdscreenrecorder.GalleryActivity;
import brinovan.hdscreenrecorder.R;
import brinovan.hdscreenrecorder.model.FileImage;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ICallBack;

public class CustomImageSelectAdapter extends RecyclerView.Adapter<CustomImageSelectAdapter.ViewHolder> {

    public ArrayList<FileImage> fileInMemories;
    protected Context mContext;
    protected ICallBack callBack;
    protected int size;
    /**
     * Selected items in the order they were picked. It stays null until the first multi-select
     * click.
     */
    public ArrayList<FileImage> paths;
    private boolean isMultiSelect;
    private int paddind;
    private AppUtilityMethods appUtilityMethods;
    /**
     * Highest position already animated; -1 means none yet.
     */
    private int lastPosition = -1;
    /**
     * When true, onBindViewHolder skips animate.
     */
    public boolean stopAnimation;

    public CustomImageSelectAdapter(Context mContext, ArrayList<FileImage> fileInMemories, ICallBack callBack, boolean isMultiSelect) {
        this.mContext = mContext;
        this.callBack = callBack;
        this.isMultiSelect = isMultiSelect;
        appUtilityMethods = AppUtilityMethods.getInstance();

        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);
        paddind = appUtilityMethods.dipToPixels(mContext, 2);
        // Cell edge is a quarter of the screen width minus a 2dp margin on each side. For example,
        // with 1080 px and dipToPixels returning 6, this gives 270 - 12 = 258 px.
        size = displayMatrics.widthPixels / 4;
        size -= paddind * 2;
        this.fileInMemories = fileInMemories;
    }


    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops a running slide-in so it does not carry over to the recycled view.
        holder.clearAnimation();

    }

    @Override
    public CustomImageSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_select, parent, false);
        return new CustomImageSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomImageSelectAdapter.ViewHolder holder,
                                 int position) {
        FileImage fileInMemory = fileInMemories.get(position);
        if (!stopAnimation)
            animate(holder, position);


        Glide.with(mContext)
                .load(fileInMemory.path).placeholder(R.color.black_alpha)
                .into(holder.imageView);

        // The tags let the shared click handler recover the item and its position from the clicked
        // view alone.
        holder.frame.setTag(fileInMemory);
        holder.frame.setTag(R.string.action_settings, position);
        // Set on every bind because a recycled holder still shows the previous item's overlay
        // state.
        setVisibility(fileInMemory, holder.viewAlpha);
    }

    /**
     * Animates a row only when its position is past the highest one animated so far, so scrolling
     * back does not replay the slide. Binding the pivot position (2, or 0 when the list has two or
     * fewer items) pulls lastPosition back to it. For example, after scrolling to 10, rebinding 2
     * sets lastPosition to 2, so positions 3 and up slide in again.
     */
    private void animate(RecyclerView.ViewHolder holder, int i) {
        if (i > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            lastPosition = i;
        }
        int position=0;
        if(fileInMemories.size()>2){
           position=2;
        }
        if (i == position) {
            lastPosition = i;
        }
    }

    @Override
    public int getItemCount() {
        return fileInMemories.size();
    }

    private void setVisibility(FileImage fileImage, View view) {
        if (fileImage.isSelected) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_image_select)
        ImageView imageView;
        @BindView(R.id.frame)
        View frame;
        @BindView(R.id.view_alpha)
        View viewAlpha;

        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            // Reads size and paddind from the enclosing adapter, so its constructor must have
            // computed them before any holder is created.
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The cast requires the frame's layout params to be FrameLayout.LayoutParams.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                params.setMargins(paddind, paddind, paddind, paddind);
            }
        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {
                FileImage fileImage = (FileImage) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);
                if (isMultiSelect) {
                    // When the selection is full, tapping an unselected item only shows a
                    // snackbar, while deselecting is still allowed. The cast requires mContext to
                    // be a GalleryActivity.
                    if (paths != null && paths.size() == ((GalleryActivity) mContext).maxSelectionPhotos && !fileImage.isSelected) {
                        appUtilityMethods.showSnakeBar(frame, String.format(mContext.getString(R.string.you_cannot_select_more_than_this), ((GalleryActivity) mContext).maxSelectionPhotos));
                    } else {
                        if (fileImage.isSelected) {
                            fileImage.isSelected = false;
                        } else {
                            fileImage.isSelected = true;
                        }
                        setVisibility(fileImage, viewAlpha);
                        if (paths == null) {
                            paths = new ArrayList<>();
                        }
                        if (fileImage.isSelected) {
                            paths.add(fileImage);
                        } else {
                            paths.remove(fileImage);
                        }
                    }
                }
                // Runs for every click: single-select clicks, toggles and refused selections
                // alike.
                callBack.onComplete(fileImage);
            }
        }

        void clearAnimation() {
            itemView.clearAnimation();
        }
    }
}
