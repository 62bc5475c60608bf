/*
 * Shows already chosen FileImage items as a horizontal strip of square Glide thumbnails, each with
 * its close button made visible. The constructor works out a cell size from the screen width, and
 * every ViewHolder applies it to its frame and image. The frame is tagged with its item and
 * position in onBindViewHolder, and a click passes the item to the ICallBack without changing any
 * state here.
 */
package brinovan.hdscreenrecorder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import brinovan.hdscreenrecorder.R;
import brinovan.hdscreenrecorder.model.FileImage;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ICallBack;

public class CustomImageSelectSelectedAdapter extends RecyclerView.Adapter<CustomImageSelectSelectedAdapter.ViewHolder> {

    public ArrayList<FileImage> fileInMemories;
    protected Context mContext;
    protected ICallBack callBack;
    protected int size;
    private int paddind;
    private AppUtilityMethods appUtilityMethods;

    public CustomImageSelectSelectedAdapter(Context mContext, ArrayList<FileImage> fileInMemories, ICallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        appUtilityMethods = AppUtilityMethods.getInstance();

        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);
        paddind = appUtilityMethods.dipToPixels(mContext, 5);
        // Fits about four and a half cells per screen width, minus 5dp of margin on each side. For
        // example, with 1080 px and dipToPixels returning 15, this gives 1080 / 4.5 = 240, then
        // 240 - 30 = 210 px. The int cast truncates the division.
        size =  (int) ((displayMatrics.widthPixels / 4.5f));
        size -= paddind * 2;
        this.fileInMemories = fileInMemories;
    }


    @Override
    public CustomImageSelectSelectedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image, parent, false);
        return new CustomImageSelectSelectedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomImageSelectSelectedAdapter.ViewHolder holder,
                                 int position) {
        FileImage fileInMemory = fileInMemories.get(position);
        Glide.with(mContext)
                .load(fileInMemory.path).placeholder(R.color.black_alpha)
                .into(holder.imageView);

        // The tags let the click handler read the item back from the view.
        holder.frame.setTag(fileInMemory);
        holder.frame.setTag(R.string.action_settings, position);
    }



    @Override
    public int getItemCount() {
        return fileInMemories.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_image_select)
        ImageView imageView;
        @BindView(R.id.frame)
        FrameLayout frame;
        @BindView(R.id.btnClose)
        View btnClose;
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            // Frame and image both take the same square size, so CENTER_CROP fills the cell.
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            imageView.getLayoutParams().height =size;
            imageView.getLayoutParams().width =size;

            btnClose.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);



            // The cast requires the frame to be the row's root inside the RecyclerView. The right
            // margin is 0, so neighbouring cells are separated by one left margin only.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) frame.getLayoutParams();
            params.setMargins(paddind, paddind, 0, paddind);
        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {
                FileImage fileImage = (FileImage) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);
                // Hands the clicked item to the callback, even though the close button itself has
                // no listener in this holder.
                callBack.onComplete(fileImage);
            }
        }

    }
}
