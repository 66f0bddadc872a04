/*
 * Binds shortcut rows into remote-control icon views. The icon comes from the drawable named in
 * the "image" column, or, when that column is null, from the cached file <filesDir>/<package>.PNG.
 * Each view is tagged with its row's package string.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class RemoteControlCursorAdapter extends CursorAdapter implements ShortcutsEntries {

    public RemoteControlCursorAdapter(Context context, Cursor c) {
        // Registers a content observer so the icons follow changes to the cursor's data.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
            ImageView image = (ImageView) view.findViewById(R.id.iconImage);

            // Only null selects the file path, so an empty string still goes to getIdentifier,
            // which yields 0 for an unknown name.
            if (cursor.getString(cursor.getColumnIndex("image")) != null) {
                Integer img = SmartApplication.getInstance().getResources().getIdentifier(cursor.getString(cursor.getColumnIndex(("image"))), "drawable", SmartApplication.getInstance().getPackageName());
                if (img != null) {
                    image.setImageResource(img);
                }
            } else {

                // BitmapFactory.decodeFile returns null when the file is missing or unreadable,
                // and setImageBitmap(null) then leaves the icon empty.
                Bitmap bmImg = BitmapFactory.decodeFile(SmartApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + cursor.getString(cursor.getColumnIndex(("package"))) + ".PNG");
                image.setImageBitmap(bmImg);
            }
            // The package string set as the tag lets code holding only the view identify its
            // shortcut.
            view.setTag(cursor.getString(cursor.getColumnIndex("package")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.remote_control_icon, parent, false);
    }
}
