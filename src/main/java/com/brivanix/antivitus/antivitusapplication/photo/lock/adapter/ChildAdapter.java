/*
 * Supplies GridView cells for a list of image paths and keeps a selection map from list position
 * to selected flag. Each cell loads its image with Glide and toggles its selection on a tap while
 * selection is enabled, which is the default. Binding reads the map back, so a recycled cell
 * always shows the state of its current position. Callers read the selection through
 * getSelectItems or the live map, and change it with selectAll, unselectAll and setSelect.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GridView的子图数据适配器
 */
public class ChildAdapter extends BaseAdapter {

    private List<String> list;
    private Activity mActivity;
    private GridView mGridView;
    protected LayoutInflater mInflater;
    /**
     * Keyed by list position. A false value means the cell was tapped off, which differs from
     * having no entry.
     */
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    private boolean mEnableSelect;
    public ChildAdapter(Activity activity, List<String> list, GridView gridView) {
        this.list = list;
        this.mActivity = activity;
        this.mGridView = gridView;
        mInflater = LayoutInflater.from(mActivity);
        mEnableSelect = true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem, getView and selectAll would index it
        // directly.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The literal "ad" entry gives type 0; every other path gives 1.
        return  "ad".equals(list.get(position)) ? 0:1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView mImageView;
        public ImageView mCheckBox;
        public ImageView mAdImageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String image = list.get(position);

        ViewHolder holder = null;
        // Inflates and caches the two views in a tag only for a new cell; a recycled cell reuses
        // its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_child_item, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stores the path on the image view under a resource-id key, so code holding only the view
        // can find which image it shows.
        holder.mImageView.setTag(R.id.imagelock_childe_adapter_image_view_id, image);
        // Skips the memory cache but caches on disk. The lock_white drawable shows while the image
        // loads and whenever loading fails.
        Glide.with(mActivity).load(image)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageView);

        final ViewHolder viewHolder = holder;
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mEnableSelect) {
                    boolean isSelect = !v.isSelected();
                    v.setSelected(isSelect);
                    if(isSelect) {
                        viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                    // Saves the new state so that getView can restore it when this cell is bound
                    // again.
                    mSelectMap.put(position, isSelect);
                }
            }

        });

        // A recycled view may still carry another position's selected flag, so the flag and the
        // checkbox are always set again from the map.
        holder.mImageView.setSelected(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
        if(holder.mImageView.isSelected()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }else {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Returns the positions whose flag is true, in HashMap iteration order rather than list order.
     */
    public List<Integer> getSelectItems() {
        List<Integer> res = new ArrayList<>();
        for(Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
            if(entry.getValue()) {
                res.add(entry.getKey());
            }
        }
        return res;
    }

    public void setSelect(String path) {
        mSelectMap.put(list.indexOf(path), true);
    }

    /**
     * Returns the live map rather than a copy, and ListImageActivity reads it directly.
     */
    public HashMap<Integer,Boolean> getSelectMap() {
        return  mSelectMap;
    }

    /**
     * Marks every position except "ad" entries. Existing entries are overwritten, so positions
     * that were tapped off become selected.
     */
    public void selectAll() {
        for(int i = 0; i < list.size(); ++i) {
            if (!"ad".equals(list.get(i))) {
                mSelectMap.put(i, true);
            }
        }
    }

    public void unselectAll() {
        // Removes the entries instead of setting them false, so the map size drops to 0.
        mSelectMap.clear();
    }

    public void setEnableSelect(boolean flag) {
        mEnableSelect = flag;
    }

    public boolean isEnableSelect() {
        return  mEnableSelect;
    }

    public List<String> getList() {
        return  list;

    }
}
