/*
 * Lists GalleryBucket folders in a two-per-row RecyclerView grid. Each row shows a Glide-loaded
 * preview, the folder name and an item count in parentheses. Rows slide in the first time their
 * position appears. Each frame is tagged with its bucket and position, and a click hands the
 * bucket to the ICallBack. The adapter computes the cell size that every ViewHolder applies when
 * it is created.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brinovan.hdscreenrecorder.R;
import brinovan.hdscreenrecorder.model.GalleryBucket;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ICallBack;

public class CustomImageSelectBucketAdapter extends RecyclerView.Adapter<CustomImageSelectBucketAdapter.ViewHolder> {

    public ArrayList<GalleryBucket> galleryBuckets;
    protected Context mContext;
    protected ICallBack callBack;
    private AppUtilityMethods appUtilityMethods;

    protected int size;
    private int paddind;
    private int lastPosition=-1;

    public CustomImageSelectBucketAdapter(Context mContext, ArrayList<GalleryBucket> galleryBuckets, ICallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        appUtilityMethods = AppUtilityMethods.getInstance();

        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);
        paddind = appUtilityMethods.dipToPixels(mContext, 5);
        // Half the screen width minus a 5dp margin on each side. For example, with 1080 px and
        // dipToPixels returning 15, this gives 540 - 30 = 510 px.
        size = displayMatrics.widthPixels / 2;
        size -= paddind * 2;
        this.galleryBuckets = galleryBuckets;
    }



    @Override
    public CustomImageSelectBucketAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomImageSelectBucketAdapter.ViewHolder holder,
                                 int position) {
        GalleryBucket galleryBucket = galleryBuckets.get(position);
        animate(holder,position);
        Glide.with(mContext)
                .load(galleryBucket.previewPath).placeholder(R.color.black_alpha)
                .into(holder.imageView);

        holder.textView.setText(galleryBucket.folderName);
        // The count appears after the name with a leading space, for example " (12)".
        holder.textCount.setText(" (" + galleryBucket.countItem + ")");

        holder.frame.setTag(galleryBucket);
        holder.frame.setTag(R.string.action_settings, position);
    }
    /**
     * Animates only positions past the highest already animated. Binding the pivot position (1, or
     * 0 when there is one bucket or none) resets lastPosition to it, so rows after the pivot can
     * slide in again when revisited.
     */
    private void animate(RecyclerView.ViewHolder holder, int i) {
        if (i > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            lastPosition = i;
        }
        int position=0;
        if(galleryBuckets.size()>1){
            position=1;
        }
        if (i == position) {
            lastPosition = i;
        }
    }
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        // Clearing the animation stops a slide-in from continuing on a view that RecyclerView will
        // reuse.
        if(holder instanceof ViewHolder)
            holder.clearAnimation();
    }
    @Override
    public int getItemCount() {
        return galleryBuckets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_image_select)
        ImageView imageView;
        @BindView(R.id.frame)
        View frame;

        @BindView(R.id.text)
        TextView textView;

        @BindView(R.id.textCount)
        TextView textCount;
        @BindView(R.id.view_alpha)
        View viewAlpha;
        @BindView(R.id.rippleView)
        View rippleView;
        @BindView(R.id.nameCont)
        LinearLayout nameCont;
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            // The holder relies on size and paddind already being set by the adapter constructor.
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The ripple area spans the cell plus both margins. In the 510 px example, 510 + 30 =
            // 540 px, which is the full half-width.
            rippleView.getLayoutParams().height = size + paddind * 2;
            rippleView.getLayoutParams().width = size + paddind * 2;

            // The row layout is shared with CustomImageSelectAdapter, which never calls
            // setVisibility on nameCont; only this adapter shows it.
            nameCont.setVisibility(View.VISIBLE);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The cast requires the frame's layout params to be FrameLayout.LayoutParams.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                params.setMargins(paddind, paddind, paddind, paddind);
            }
        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {
                GalleryBucket galleryBucket = (GalleryBucket) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);
                // Passes the tapped bucket to the callback. No selection state is kept here.
                callBack.onComplete(galleryBucket);
            }
        }

        void clearAnimation() {
            itemView.clearAnimation();
        }
    }
}
