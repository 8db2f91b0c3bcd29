/*
 * Fills a list with blocked-call rows from parallel lists that share one index: name, number, date
 * and badge background. getView reuses rows through a ViewHolder kept in each row's tag, sets the
 * texts, then passes the photo view and number to LoadHeadImg. LoadHeadImg shows a cached bitmap,
 * or shows the default face and starts a HeadTask that loads the contact photo off the main
 * thread. When the task finishes on the main thread, it scales the bitmap, caches it by number,
 * and sets it only if the view's tag still holds that number.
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
 * This is adapter class for call log which are denied or blocked
 */

public class BlockcalllogAdapter extends BaseAdapter {
    /**
     * Created on the first getView from the context's system service, then reused for every row.
     */
    LayoutInflater inflater;
    private final Context context;
    private final ArrayList<String> contactNameColor;
    private ArrayList<String> dateList;
    /**
     * The lists are stored as given, not copied, so the caller's later changes show on the next
     * getView. getCount reads only the name list, so the number, date and badge lists must be at
     * least as long.
     */
    private ArrayList<String> NameList;
    private ArrayList<String> NumberList;
    private ArrayList<String> AttemptList;
    /**
     * Drawable resource ids for the badge background, read at the same index as the name.
     */
    private final ArrayList<Integer> contactImageList;
    /**
     * Bitmaps keyed by number text. Entries are added only in onPostExecute and never removed, so
     * a number's photo stays for the adapter's lifetime.
     */
    private HashMap<String, Bitmap> mPhoneCache = new HashMap<>();

    public BlockcalllogAdapter(Context context, ArrayList<String> arrayName, ArrayList<String> arrayNumber, ArrayList<String> arrayDate, ArrayList<String> arrayAttempt, ArrayList<Integer> contactImageList, ArrayList<String> contactNameColor) {
        this.context = context;
        this.NameList = arrayName;
        this.NumberList = arrayNumber;
        this.dateList = arrayDate;
        this.AttemptList = arrayAttempt;
        this.contactImageList = contactImageList;
        this.contactNameColor = contactNameColor;

    }

    @Override
    public int getCount() {
        // The row count comes from the name list alone.
        return NameList.size();
    }

    @Override
    public Object getItem(int position) {
        return NameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a row only until the lists change.
        return position;
    }

    /**
     * set name, number, date and image
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        // With no recycled row, a new one is inflated and its holder stored in the tag. Otherwise
        // the holder is read back from the tag, so every inflated row must get one.
        if (view == null) {
            view = inflater.inflate(R.layout.rowview2, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contactName.setText(NameList.get(i));
        holder.contactNumber.setText(NumberList.get(i));
        holder.contactDate.setText(dateList.get(i));
        // An empty name gives an empty badge.
        try {
            // Any exception here is swallowed, such as a badge list shorter than the name list.
            // The badge then keeps whatever the recycled row showed.
            holder.contactImage.setBackgroundResource(contactImageList.get(i));
            // Example: the name "bob" gives the badge "B".
            holder.contactImage.setText(NameList.get(i).substring(0,
                    Math.min(1, NameList.get(i).length())).toUpperCase());
        } catch (Exception ignored) {
        }

        LoadHeadImg(holder.headImage, NumberList.get(i));

        return view;
    }

    private void LoadHeadImg(ImageView iv, String strNumber) {
        // The row's number now, so a task finishing for a number the row showed before leaves it.
        iv.setTag(strNumber);
        // A null or empty number starts no task and just shows the default face.
        if (strNumber != null && strNumber.length() > 0) {
            if (mPhoneCache.containsKey(strNumber)) {
                iv.setImageBitmap(mPhoneCache.get(strNumber));
            } else {
                // The default face is set first, so a recycled row does not keep the previous
                // number's photo while the task runs.
                iv.setImageResource(R.drawable.ic_face);
                // Each cache miss starts its own task, so a number shown twice before the first
                // task ends is loaded twice.
                Utils.executeAsyncTask(new HeadTask(iv, strNumber), new Void[0]);
            }
        } else {
            iv.setImageResource(R.drawable.ic_face);
        }
    }

    /**
     * Loads one number's photo in the background and delivers it to the image view it was created
     * with.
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
            // The contact id is parsed as a long only when the number has a photo.
            if (Utils.hasContactPhoto(context, phone)) {
                return Utils.getBitmap(context, Long.parseLong(id));
            } else {
                // With no photo, the default face is decoded and later cached for the number like
                // a real photo, so the lookup is not repeated.
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face);
            }
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap is neither cached nor shown, so the number is looked up again on its
            // next getView.
            if (result == null) {
                return;
            }
            // A 60 dp edge in pixels; at density 2.0 that is 120 px.
            int sizePx = (int) (60 * context.getResources().getDisplayMetrics().density);
            Bitmap target = result;
            // Only a bitmap larger than the edge in both width and height is scaled, and it
            // becomes square. Example with a 120 px edge: 300x200 becomes 120x120, while 300x100
            // is left as is.
            if (target.getWidth() > sizePx && target.getHeight() > sizePx) {
                target = Bitmap.createScaledBitmap(target, sizePx, sizePx, true);
            }
            // The bitmap is cached even if the row has moved on, so the next row with this number
            // needs no task.
            mPhoneCache.put(phone, target);
            // Skips a view that was recycled for another number after this task started.
            if (phone.equals(imageView.getTag())) {
                imageView.setImageBitmap(target);
            }
        }
    }

    /**
     * Finds a row's child views once, when the row is inflated, so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView contactName;
        TextView contactNumber;
        TextView contactDate;
        TextView contactAttempt;
        TextView contactImage;
        ImageView headImage;

        public ViewHolder(View v) {
            contactName = (TextView) v.findViewById(R.id.txtName);
            contactNumber = (TextView) v.findViewById(R.id.txtNumber);
            contactDate = (TextView) v.findViewById(R.id.txtDate);
            contactAttempt = (TextView) v.findViewById(R.id.txtAttempt);
            contactImage = (TextView) v.findViewById(R.id.txtImage);
            headImage = (ImageView) v.findViewById(R.id.head_img);
        }
    }
}
