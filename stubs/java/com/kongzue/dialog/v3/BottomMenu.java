/*
 * Small replacement for the kongzue dialog library's BottomMenu (the library is not served by any registry):
 * a list dialog at the bottom of the screen with an optional title. Tapping an entry dismisses the menu and
 * hands the entry's text and index to the listener. Only the members the app uses.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;

/**
 * Builds the whole menu in code as a white dialog with fixed text colours; unlike the library's
 * BottomMenu, it never reads DialogSettings.style or theme, so every menu looks the same whatever
 * the app sets there.
 */
public class BottomMenu {

    private final Dialog mDialog;
    private final TextView mTitleView;

    private BottomMenu(AppCompatActivity context, final String[] menuTexts, final OnMenuItemClickListener listener) {
        final int textColor = Color.rgb(0x21, 0x21, 0x21);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTitleView = new TextView(context);
        mTitleView.setPadding(pad, pad, pad, pad / 2);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.GRAY);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menuTexts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(textColor);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(menuTexts[position], position);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows a menu of the given texts at once. */
    public static BottomMenu show(AppCompatActivity context, String[] menuTexts, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu(context, menuTexts, listener);
        menu.mDialog.show();
        return menu;
    }

    /** Sets the title above the entries; works on a menu already shown. */
    public BottomMenu setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }
}
