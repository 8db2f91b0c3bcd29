/*
 * Binds image paths to RecyclerView cells for HomeFragment. A cell either toggles its selection or
 * opens ShowImageActivity, depending on mEnableSelect. Selection is a map from adapter position to
 * a flag that binding reads back. Callers can replace, add or remove paths, but only addDataRange
 * notifies the RecyclerView, so the other edits need a notify call from the caller. Every click
 * listener works on mDatas, so a change made by the caller through getList is also visible to
 * those listeners.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.ShowImageActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.HomeFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private HomeFragment mFragment;
    private LayoutInflater mInflater;
    private List<String> mDatas;
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    /**
     * Never set in the constructor, so it starts false and taps open the viewer until
     * setEnableSelect(true) is called.
     */
    private boolean mEnableSelect;

    public GalleryAdapter(HomeFragment fragment, List<String> datas) {
        mFragment = fragment;
        mInflater = LayoutInflater.from(mFragment.getActivity());
        mDatas = datas;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_gallery_normal, viewGroup, false);
        return new MyViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        String path = mDatas.get(position);
        // Marker entries: "ad" gives type 1, "admob" gives 2 and every real path gives 0.
        if(path.equals("ad")) {
            return  1;
        }else if(path.equals("admob")) {
            return 2;
        }else {
            return  0;
        }
    }

    /**
     * Replaces the list reference only; the selection map and the RecyclerView are not updated
     * here.
     */
    public void setDatas(List<String> list) {
        mDatas = list;
    }

    /**
     * Removes the first equal path and returns its former index, or -1 when the path is absent. No
     * notify is sent, so the caller must use the index to notify the RecyclerView.
     */
    public int removeData(String path) {
        for(int i = 0; i < mDatas.size(); ++i) {
            if(mDatas.get(i).equals(path)) {
                mDatas.remove(i);
                return i;
            }
        }
       return -1;
    }

    public void addData(String item) {
        // Inserting at index 0 shifts every existing item down by one.
        mDatas.add(0, item);
    }

    public void removeDataRange(List<String> list) {
        for(String path : list) {
            removeData(path);
        }
    }

    /**
     * Each item goes to the front, so the batch ends up reversed: adding [a, b, c] to [x] gives
     * [c, b, a, x]. One range notification then covers positions 0 to size - 1.
     */
    public void addDataRange(List<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            addData(list.get(i));
        }
        notifyItemRangeInserted(0, list.size());
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        getItemViewType(position);
        final String image = mDatas.get(position);
        holder.mImageView.setTag(R.id.imagelock_childe_adapter_image_view_id, image);

        // Glide.with(fragment) ties the load to the fragment's lifecycle. Unlike the other
        // adapters, no placeholder or error drawable is set.
        Glide.with(mFragment).load(image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageView);

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableSelect) {
                    boolean isSelect = !v.isSelected();
                    v.setSelected(isSelect);
                    if (isSelect) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                    // The holder's current position: items added in front move a holder
                    // without binding it again, so the bind-time position may be stale.
                    mSelectMap.put(holder.getAdapterPosition(), isSelect);
                } else {
                    // Outside selection mode a tap opens the full-screen viewer for the whole
                    // list.
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast requires mDatas to be an ArrayList; any other List implementation
                    // throws ClassCastException here.
                    bundle.putStringArrayList("entities", (ArrayList<String>)mDatas);
                    // The tapped path comes from the tag that was set during binding.
                    bundle.putString("entity", (String)v.getTag(R.id.imagelock_childe_adapter_image_view_id));
                    intent.putExtras(bundle);
                    // Started through the fragment so that HomeFragment receives the result under
                    // NORMAL_REQUREST.
                    mFragment.startActivityForResult(intent, HomeFragment.NORMAL_REQUREST);
                }
            }
        });

        // Restores this position's selection on the reused holder. A position with no entry is
        // shown unselected.
        holder.mImageView.setSelected(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
        if (holder.mImageView.isSelected()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
       return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public ImageView mCheckBox;
        public ImageView mAdImageView;

        public MyViewHolder(View view,int viewType) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.child_image);
            mCheckBox = (ImageView) view.findViewById(R.id.child_checkbox);
        }
    }

    /**
     * Returns positions flagged true, in HashMap order rather than list order.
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

    public void setSelect(String path) {
        mSelectMap.put(mDatas.indexOf(path), true);
    }

    public HashMap<Integer, Boolean> getSelectMap() {
        return mSelectMap;
    }

    /**
     * Ad entries are never marked. Positions already in the map are overwritten with true.
     */
    public void selectAll() {
        for (int i = 0; i < mDatas.size(); ++i) {
            //跳过广告项，不要选
            if (!"ad".equals(mDatas.get(i))) {
                mSelectMap.put(i, true);
            }
        }
    }

    /**
     * Clears the entries, so afterwards no position is flagged.
     */
    public void unselectAll() {
        mSelectMap.clear();
    }

    public void setEnableSelect(boolean flag) {
        mEnableSelect = flag;
    }

    public boolean isEnableSelect() {
        return mEnableSelect;
    }

    public List<String> getList() {
        return mDatas;
    }
}
