/*
 * Binds image paths to RecyclerView cells for RecentFragment and tracks selection in a map from
 * position to flag. Selection is enabled from the start, and a tap only toggles a cell's flag and
 * checkbox; binding restores both from the map. Paths can be replaced or removed by value, but
 * neither change notifies the RecyclerView or updates the map. Callers read the selection through
 * getSelectItems or the live map.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.RecentFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.MyViewHolder> {
    private List<String> list;
    private RecentFragment mFragment;
    protected LayoutInflater mInflater;
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    /**
     * Set true in the constructor. The click listener toggles only while it is true, and no method
     * here changes it.
     */
    private boolean mEnableSelect;
    public RecentAdapter(RecentFragment fragment, List<String> list) {
        this.list = list;
        this.mFragment = fragment;
        mInflater = LayoutInflater.from(mFragment.getActivity());
        mEnableSelect = true;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView or clearing the selection map.
     */
    public void setDatas(List<String> list) {
        this.list = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public ImageView mCheckBox;

        public MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.child_image);
            mCheckBox = (ImageView) view.findViewById(R.id.child_checkbox);
        }
    }

    public HashMap<Integer, Boolean> getSelectMap() {
        return mSelectMap;
    }

    /**
     * Flags every non-"ad" position true and overwrites earlier false entries.
     */
    public void selectAll() {
        for (int i = 0; i < list.size(); ++i) {
            //跳过广告项，不要选
            if (!"ad".equals(list.get(i))) {
                mSelectMap.put(i, true);
            }
        }
    }

    /**
     * Removes all entries, so every position binds as unselected.
     */
    public void unselectAll() {
        mSelectMap.clear();
    }


    /**
     * Positions flagged true, in HashMap iteration order.
     */
    public List<Integer> getSelectItems() {
        List<Integer> res = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
            if (entry.getValue()) {
                res.add(entry.getKey());
            }
        }
        return res;
    }

    /**
     * Deletes the first equal path and returns its old index, or -1 if absent. The caller must
     * notify the RecyclerView itself.
     */
    public int removeData(String path) {
        for(int i = 0; i < list.size(); ++i) {
            if(list.get(i).equals(path)){
                list.remove(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * The parameter shadows the field. The loop walks the argument while removeData edits the
     * field.
     */
    public void removeDataRange(List<String> list) {
        for(String item : list) {
            removeData(item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same cell layout as ChildAdapter, attached to the parent's layout params
        // but not added to it.
        View view = mInflater.inflate(R.layout.grid_child_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String image = list.get(position);
        holder.mImageView.setTag(R.id.imagelock_childe_adapter_image_view_id, image);
        // Skips the memory cache and shows lock_white while loading or on failure.
        Glide.with(mFragment).load(image)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageView);

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mEnableSelect) {
                    boolean isSelect = !v.isSelected();
                    v.setSelected(isSelect);
                    if(isSelect) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                    }else {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                    // Records the toggle under the position this holder was bound with.
                    mSelectMap.put(position, isSelect);
                }
            }

        });

        // Recycled holders keep old state, so the flag and the checkbox are always reset from the
        // map.
        holder.mImageView.setSelected(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
        if (holder.mImageView.isSelected()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, though onBindViewHolder and selectAll index it directly.
        return  list != null ? list.size() : 0;
    }

    public List<String> getList() {
        return  list;
    }
}
