/*
 * Fills the list of blocked contacts with rows of name, number, a one-letter badge and a contact
 * photo, from parallel lists that share one index. getView inflates or reuses a row, keeping a
 * ViewHolder in its tag, and then hands the photo view to LoadHeadImg. Photos come from a
 * per-adapter cache keyed by number text, or from a HeadTask that loads them off the main thread.
 * The task caches its result and sets it only if the view's tag still equals the number it loaded.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is adapter class for contact which are blocked by this application
 */

public class ContactAdapter extends BaseAdapter {
    /**
     * Fetched once from the context on the first getView.
     */
    LayoutInflater inflater;
    private final Context context;
    /**
     * The lists are the caller's own references. Row count and items come from the name list, so
     * the others must match its length.
     */
    private final ArrayList<String> contactNumberList;
    private ArrayList<String> contactNameList;
    private final ArrayList<Integer> contactImageList;
    private final ArrayList<String> contactNameColor;
    /**
     * Number-to-bitmap cache, written only in onPostExecute and never cleared.
     */
    private HashMap<String, Bitmap> mPhoneCache = new HashMap<>();

    public ContactAdapter(Context context, ArrayList<String> arrayName, ArrayList<String> arrayNumber, ArrayList<Integer> contactImageList, ArrayList<String> contactNameColor) {
        this.context = context;
        this.contactNameList = arrayName;
        this.contactNumberList = arrayNumber;
        this.contactImageList = contactImageList;
        this.contactNameColor = contactNameColor;
    }

    @Override
    public int getCount() {
        // Counting by names means a shorter number list fails in getView, not here.
        return contactNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    /**
     * set name, number and image
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        // Inflates a new row with its holder when none is recycled, and otherwise reads the holder
        // back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.rowview, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contactName.setText(contactNameList.get(i));
        holder.contactNumber.setText(contactNumberList.get(i));

        // An empty name gives an empty badge.
        try {
            // Example: "Carol" gives "C". A failure, such as a missing badge entry, is swallowed.
            holder.contactImage.setText(contactNameList.get(i).substring(0,
                    Math.min(1, contactNameList.get(i).length())).toUpperCase());
            holder.contactImage.setBackgroundResource(contactImageList.get(i));
        } catch (Exception ignored) {
        }

        LoadHeadImg(holder.headImage, contactNumberList.get(i));

        return view;
    }

    private void LoadHeadImg(ImageView iv, String strNumber) {
        // The row's number now, so a task finishing for a number the row showed before leaves it.
        iv.setTag(strNumber);
        // An empty or null number shows only the default face.
        if (strNumber != null && strNumber.length() > 0) {
            if (mPhoneCache.containsKey(strNumber)) {
                iv.setImageBitmap(mPhoneCache.get(strNumber));
            } else {
                // The default face covers the recycled photo while the lookup runs.
                iv.setImageResource(R.drawable.ic_face);
                // A miss starts a new task each time, until one task's result reaches the cache.
                Utils.executeAsyncTask(new HeadTask(iv, strNumber), new Void[0]);
            }
        } else {
            iv.setImageResource(R.drawable.ic_face);
        }
    }

    /**
     * Loads one number's photo off the main thread for the view given at construction.
     */
    class HeadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String phone;

        public HeadTask(ImageView imageView, String phone) {
            super();
            this.imageView = imageView;
            this.phone = phone;
        }


        /**
         * loads the contact photo for the number, or the default face
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Utils.getContactName(context, phone);
            String id = Utils.getContactIdFromPhoneNumber(context, phone);

            // Parses the contact id only when a photo exists.
            if (Utils.hasContactPhoto(context, phone)) {
                return Utils.getBitmap(context, Long.parseLong(id));

            } else {
                // Otherwise the default face is decoded, then cached under the number.
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face);
            }
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // A 60 dp target in pixels, e.g. 90 px at density 1.5.
            int sizePx = (int) (60 * context.getResources().getDisplayMetrics().density);
            // A null result is not cached, so a later getView retries it.
            if (result == null) {
                return;
            }
            Bitmap target = result;
            // Scales to a square only when both sides exceed the target. Example with a 90 px
            // target: 200x200 becomes 90x90, while 200x80 is unchanged.
            if (target.getWidth() > sizePx && target.getHeight() > sizePx) {
                target = Bitmap.createScaledBitmap(target, sizePx, sizePx, true);
            }
            mPhoneCache.put(phone, target);
            // Sets the photo only if the view still shows this number.
            if (phone.equals(imageView.getTag())) {
                imageView.setImageBitmap(target);
            }
        }
    }

    /**
     * Child views are looked up once, when a row is inflated.
     */
    class ViewHolder {
        TextView contactName;
        TextView contactNumber;
        TextView contactImage;
        ImageView headImage;

        public ViewHolder(View v) {
            contactName = (TextView) v.findViewById(R.id.txtName);
            contactNumber = (TextView) v.findViewById(R.id.txtNumber);
            contactImage = (TextView) v.findViewById(R.id.txt_img);
            headImage = (ImageView) v.findViewById(R.id.head_img);
        }
    }
}
