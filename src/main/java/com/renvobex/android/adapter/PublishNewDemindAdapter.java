/*
 * Feeds a grid of picked media for a new demand, holding either up to nine image paths or one
 * video. setImages supplies the list and mode, getCount decides whether a trailing add tile
 * appears, and getView draws each cell as either a loaded thumbnail with a close button or the
 * plus icon. Close taps are reported to the registered listener with the position and the current
 * type.
 */
package com.renvobex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvobex.android.R;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.image.GlideUtils;

import java.util.List;

public class PublishNewDemindAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference rather than copied, so callers change it in place and then
     * refresh the adapter.
     */
    private List<String> mImages;
    /**
     * Set only in setImages: 9 for images and 1 for video. For any other type it keeps its earlier
     * value.
     */
    private int maxCount;
    private int type;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public PublishNewDemindAdapter(Context context) {
        mContext = context;
    }

    /**
     * Must be called before the list shows content. Until then mImages is null and the grid shows
     * a single add tile.
     */
    public void setImages(List<String> images, int type) {
        mImages = images;
        this.type = type;
        if (type == TYPE_IMAGE) {
            maxCount = 9;
        } else if (type == TYPE_VIDEO) {
            maxCount = 1;
        }
    }

    @Override
    public int getCount() {
        // No list shows one add tile. Images show size+1 under 9, else size, e.g. 3 gives 4 and 9
        // gives 9. Video shows its cell and the add tile, or the add tile alone once it is gone.
        return mImages != null ? (type == TYPE_IMAGE ? (mImages.size() < 9 ? mImages.size() + 1 : mImages.size()) : mImages.size() + 1) : 1;
    }

    /**
     * Returns no data items or stable ids. Cells are looked up by position in mImages instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles views through a ViewHolder stored in the view's tag, so findViewById runs only when
     * a cell is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_demind_images, parent, false);
            viewHolder.imageView = convertView.findViewById(R.id.image);
            viewHolder.closeImage = convertView.findViewById(R.id.close);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With no list, the only cell is the add tile, and its close button stays hidden.
        if (mImages == null) {
            viewHolder.closeImage.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.mipmap.jiahao);
        } else if (parent.getChildCount() == position) {
            LogUtil.d("position -- " + position + "imagesize -- " + mImages.size());
            // A position equal to the list size is the add tile. With three images, position 3 is
            // the tile. With nine images, getCount is 9, so no position reaches 9 and every cell
            // is a thumbnail. With one video, position 1 is the tile.
            if (position == mImages.size() && mImages.size() <= maxCount) {
                viewHolder.closeImage.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.mipmap.jiahao);
            } else {
                viewHolder.closeImage.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(mContext, mImages.get(position), viewHolder.imageView);
            }
            // The listener is attached even on the add tile, where the close view is hidden. It
            // captures the bound position, so removals must be followed by a refresh.
            viewHolder.closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemCloseClick(position, type);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        ImageView closeImage;
    }

    private OnItemCloseClickListener listener;

    public void setOnItemCloseClickListener(OnItemCloseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implementations receive the tapped position and whether the cell belongs to image or video
     * mode.
     */
    public interface OnItemCloseClickListener {
        void onItemCloseClick(int position, int type);
    }
}
