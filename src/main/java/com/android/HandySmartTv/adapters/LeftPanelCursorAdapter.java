/*
 * Binds shortcut rows from a cursor into left-panel icon views, choosing each icon from a drawable
 * named in the "image" column, from a file under the app's files directory, or from a thumbnail
 * fetched from the service and then cached as a local PNG. Each bound icon also accepts drops: on
 * a drop it reads the "left_panel_previous_id" of the row under the icon (matched by package) and
 * writes that value onto the row whose name equals the dragged intent's "name" extra, through the
 * content resolver at the "shortcuts" URI. newView picks a tablet or phone layout, and bindView
 * fills it in.
 */
package com.android.HandySmartTv.adapters;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.handysmart.android.launcher.R;

public class LeftPanelCursorAdapter extends CursorAdapter implements ShortcutsEntries {

   /**
    * Used only inside the drop handler, to hide the action bar.
    */
   private MainActivity mainActivity;

    public LeftPanelCursorAdapter(Context context, Cursor c, MainActivity mainActivity) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes,
        // so database edits such as the drop update can refresh the panel.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        this.mainActivity = mainActivity;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
            ImageView image = (ImageView) view.findViewById(R.id.iconImage);
            // Captured as a final so the drag listener can still find this row after the cursor
            // has moved on to other rows.
            final String packageName = cursor.getString(cursor.getColumnIndex("package"));
            // CursorAdapter moves its own cursor to the position and passes that same cursor into
            // bindView, so getCursor() and the cursor parameter read the same row here.
            String path = "file://" + context.getFilesDir().getAbsolutePath() + "/" + getCursor().getString(getCursor().getColumnIndex("package"));
            String imageId = getCursor().getString(getCursor().getColumnIndex("image"));

            // A null or empty "image" value falls through to the file or network icon paths below.
            if (imageId != null && !imageId.isEmpty()) {
                // getIdentifier returns 0 when no drawable has that name.
                int resourseId = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
                image.setImageResource(resourseId);
            } else {
                // In server mode the icon is loaded straight from <filesDir>/<package>, with no
                // ".PNG" suffix.
                if (SmartApplication.getInstance().isServerMode()) {
                    ImageLoader.getInstance().displayImage(path, image);
                } else {
                    // Client-side cache file, for example package "a.b" gives <filesDir>/a.b.PNG;
                    // when it exists the network is skipped.
                    String thumbPath = context.getFilesDir().getAbsolutePath() + "/" + getCursor().getString(getCursor().getColumnIndex("package")) + ".PNG";
                    final File file = new File(thumbPath);
                    if (file.exists()) {
                        ImageLoader.getInstance().displayImage("file://" + thumbPath, image);
                    } else {
                        // On a cache miss the thumbnail is requested from the service with
                        // method=getThumbnailApp, and the listener stores the result so later
                        // binds find the file.
                        ImageLoader.getInstance().displayImage(SmartApplication.getInstance().getService().getWebAddress() + "?method=getThumbnailApp&packageName=" + getCursor().getString(getCursor().getColumnIndex("package")), image, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                FileOutputStream fos = null;

                                try {
                                    // Overwrites the cache file with the decoded bitmap as PNG.
                                    fos = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }


                }

            }

        // A new listener is set on every bind, replacing the one a recycled view carried for its
        // earlier row.
        image.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean returnBool = true;
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_ENTERED:
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        returnBool = false;
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    // Only the first clip item is read, and its intent must carry the dragged
                    // shortcut's "name" extra.
                    case DragEvent.ACTION_DROP:
                        ClipData clipData = event.getClipData();
                        ClipData.Item item = clipData.getItemAt(0);
                        Intent intent = item.getIntent();

                        mainActivity.hideActionBar();

                        Uri uri = UriFactory.createUri("shortcuts");

                        String[] projection = new String [] {"left_panel_previous_id"};
                        String selection = "package = ?";
                        String[] selectionArgs = new String[] {
                                packageName
                        };
                        // Looks up this icon's row by package to get the id that the dragged row
                        // will take over.
                        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                        cursor.moveToFirst();
                        int leftPanelPrevID = cursor.getInt(cursor.getColumnIndex("left_panel_previous_id"));
                        cursor.close();

                        selection = "name = ?";
                        String[] whereArgs = new String[]{intent.getStringExtra("name")};

                        ContentValues values = new ContentValues();
                        values.put("left_panel_previous_id", leftPanelPrevID);

                        // The dragged row gets this row's left_panel_previous_id, and rows with no
                        // matching name are left unchanged.
                        context.getContentResolver().update(uri, values, selection, whereArgs);
                        break;
                }
                return returnBool;
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Tablet devices get a separate icon layout.
        if (SmartApplication.getInstance().isTablet()) {
            return LayoutInflater.from(context).inflate(R.layout.left_panel_icon_tablet, parent, false);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.left_panel_icon, parent, false);
        }

    }
}
