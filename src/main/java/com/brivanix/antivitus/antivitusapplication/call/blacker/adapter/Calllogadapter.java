/*
 * Fills the call-log list with rows of name, number, call type, a one-letter badge and a contact
 * photo, using parallel lists that share one index. The name list also backs the ArrayAdapter, so
 * the rows shown follow that list. getView builds a ViewContainer for each new row and keeps it in
 * the row's tag, sets the texts, then calls LoadHeadImg. LoadHeadImg serves photos from a
 * per-adapter cache keyed by number, or shows the default face while a HeadTask loads the photo.
 * The task then caches the photo and sets it only if the view still carries that number in its
 * tag.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is adapter class for call log
 */

public class Calllogadapter extends ArrayAdapter<String> {

    /**
     * The constructor replaces these empty lists with the caller's own lists, which stay public
     * and shared.
     */
    public ArrayList<String> logName = new ArrayList<>();
    public ArrayList<String> logNumber = new ArrayList<>();
    public ArrayList<String> logType = new ArrayList<>();
    private final ArrayList<Integer> contactImageList;
    private final ArrayList<String> contactNameColor;
    /**
     * An Activity is needed because getView inflates rows through its getLayoutInflater.
     */
    private Activity context;
    private HashMap<String, Bitmap> mPhoneCache = new HashMap<>();

    public Calllogadapter(Activity context, ArrayList<String> logNameList, ArrayList<String> logNumberList, ArrayList<String> logTypeList, ArrayList<Integer> contactImageList, ArrayList<String> contactNameColor) {
        // ArrayAdapter takes its count and items from the name list, so the number, type and badge
        // lists must be at least as long.
        super(context, R.layout.activity_calllog_call, logNameList);
        this.context = context;
        this.logName = logNameList;
        this.logNumber = logNumberList;
        this.logType = logTypeList;
        this.contactImageList = contactImageList;
        this.contactNameColor = contactNameColor;
    }

    /**
     * set name, number, image and type
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewContainer viewContainer;

        // A new row gets a ViewContainer filled here and stored in its tag. A recycled row gets
        // its container back from the tag.
        if (view == null) {
            LayoutInflater inflater;
            inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.activity_calllog_call, null, true);
            viewContainer = new ViewContainer();
            viewContainer.logNameText = (TextView) view.findViewById(R.id.txtName);
            viewContainer.logNumberText = (TextView) view.findViewById(R.id.txtNumber);
            viewContainer.logTypeText = (TextView) view.findViewById(R.id.txtType);
            viewContainer.logImageText = (TextView) view.findViewById(R.id.txtImage);
            viewContainer.headImage = (ImageView) view.findViewById(R.id.head_img);
            view.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) view.getTag();
        }

        viewContainer.logNameText.setText(logName.get(position));
        viewContainer.logNumberText.setText(logNumber.get(position));
        viewContainer.logTypeText.setText(logType.get(position));
        // An empty name gives an empty badge.
        try {
            // Example: the name "dave" gives "D".
            viewContainer.logImageText.setText(logName.get(position).substring(0,
                    Math.min(1, logName.get(position).length())).toUpperCase());
            viewContainer.logImageText.setBackgroundResource(contactImageList.get(position));

        } catch (Exception ex) {
            // The failure is printed and the badge keeps its previous content, for example when
            // the badge list is shorter than the name list.
            ex.printStackTrace();
        }

        LoadHeadImg(viewContainer.headImage, logNumber.get(position));

        return view;
    }

    private void LoadHeadImg(ImageView iv, String strNumber) {
        // The row's number now, so a task finishing for a number the row showed before leaves it.
        iv.setTag(strNumber);
        // A null or empty number never starts a task and shows the default face.
        if (strNumber != null && strNumber.length() > 0) {
            if (mPhoneCache.containsKey(strNumber)) {
                iv.setImageBitmap(mPhoneCache.get(strNumber));
            } else {
                // Clears any photo a recycled row still shows before the task is queued.
                iv.setImageResource(R.drawable.ic_face);
                // The cache is filled only when a task finishes, so a number requested again
                // before then starts a second task.
                Utils.executeAsyncTask(new HeadTask(iv, strNumber), new Void[0]);
            }
        } else {
            iv.setImageResource(R.drawable.ic_face);
        }
    }

    /**
     * Background lookup of one number's contact photo, handed back on the main thread to the view
     * it was created with.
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

            // The id is parsed only on the photo branch.
            if (Utils.hasContactPhoto(context, phone)) {
                return Utils.getBitmap(context, Long.parseLong(id));

            } else {
                // The default face is returned, and cached for the number like a real photo.
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face);
            }
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // A null result is dropped without caching, so the number is tried again later.
            if (result == null) {
                return;
            }
            // 60 dp in pixels, e.g. 180 px at density 3.0.
            int sizePx = (int) (60 * context.getResources().getDisplayMetrics().density);
            Bitmap target = result;

            // Only a bitmap wider and taller than the target is scaled, and it becomes square.
            // Example with a 180 px target: 400x400 becomes 180x180, while 400x150 is kept.
            if (null != target && target.getWidth() > sizePx && target.getHeight() > sizePx) {
                target = Bitmap.createScaledBitmap(target, sizePx, sizePx, true);
            }
            // Cached whether or not the view still shows this number.
            mPhoneCache.put(phone, target);
            // The tag comparison leaves alone a view that has since been bound to a different
            // number.
            if (phone.equals(imageView.getTag())) {
                imageView.setImageBitmap(target);
            }
        }
    }

    /**
     * Static holder whose fields getView sets directly after inflating.
     */
    static class ViewContainer {
        public TextView logNameText;
        public TextView logNumberText;
        public TextView logTypeText;
        public TextView logImageText;
        public ImageView headImage;

    }

}
