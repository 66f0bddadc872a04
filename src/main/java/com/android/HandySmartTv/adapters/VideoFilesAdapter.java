/*
 * Fills grid cells for videos from a MediaStore cursor. Each cell shows the display name in a
 * theme-dependent colour, a thumbnail made from the file path over a placeholder image, and
 * carries the row's _ID as its tag. Binding is skipped when the cursor is already closed.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class VideoFilesAdapter extends GalleryBaseAdapter {

    public VideoFilesAdapter(Context context, Cursor cursor, NewService mService) {
        super(context, cursor);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Sets the layout resource before a view may be created below.
        setResource(R.layout.grid_item_video);

        // Recycled views are reused, and only null triggers inflation.
        if (view == null) {
            view = newView(context, getCursor(), parent);
        }

        // With a closed cursor the view is returned without being bound, so a reused view keeps
        // its old content.
        if(!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            String name = getCursor().getString(getCursor().getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

            ImageView imageView = (ImageView) view.findViewById(R.id.thumbImageVideo);
            // The placeholder stays in place when no thumbnail can be made.
            imageView.setImageResource(R.drawable.preview);

            TextView textView = (TextView) view.findViewById(R.id.videoName);

            // Color theme
            if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
                textView.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
            }

            textView.setText(name);

            // Builds the thumbnail synchronously on the calling thread from the file path in DATA,
            // and returns null when it cannot.
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(
                    getCursor().getString(
                            getCursor().getColumnIndex(MediaStore.Video.Media.DATA)),
                    Thumbnails.MINI_KIND);
            if (bmThumbnail != null) {
                imageView.setImageBitmap(bmThumbnail);
            }
            // The MediaStore _ID string serves as the tag for whoever later handles this cell.
            view.setTag(getCursor().getString(getCursor().getColumnIndex(MediaStore.Video.Media._ID)));
        }
        return view;

    }
}
