/*
 * Shows shortcut rows in a grid of labelled icons and runs a show-all/hide button for long lists.
 * getView builds every cell itself: theme-coloured label, an icon from a drawable, a file or a
 * cached remote thumbnail, and a drop listener that copies this row's previous_id and paid onto
 * the dragged row when both belong to the same fragment. getCount caps the visible count at
 * 1000000 while hideFlag is set, and processButtonText shows the button only when the real count
 * is above that cap. A click toggles the flag, sends a HideListCommand when a service is
 * available, and refreshes the grid and the button text.
 */
package com.android.HandySmartTv.adapters;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.commands.HideListCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.PagerBaseFragment;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.handysmart.android.launcher.R;

public class ShortcutsAdapter extends CursorAdapter implements View.OnClickListener, ShortcutsEntries {

    private Button mControlBtn;
    /**
     * Weak, so the adapter does not keep the fragment alive; it is used for resources, the
     * activity and the service.
     */
    private WeakReference<PagerBaseFragment> mParentFragmentRef;
    /**
     * True means getCount is capped, and it starts true.
     */
    private boolean hideFlag;
    /**
     * Read once at construction, so later mode changes are not seen by this adapter.
     */
    private boolean isServer;
    /**
     * Used in getView for inflation, the files directory, resources and the content resolver.
     */
    private Context context;

    public ShortcutsAdapter(PagerBaseFragment fragment, Cursor c, Button controlBtn, Context context) {
        super(fragment.getActivity(), c, FLAG_REGISTER_CONTENT_OBSERVER);
        mParentFragmentRef = new WeakReference<PagerBaseFragment>(fragment);
        // Must be set before processButtonText, which picks the button text from this flag.
        setHideFlag(true);
        mControlBtn = controlBtn;
        mControlBtn.setOnClickListener(this);
        processButtonText();
        isServer = SmartApplication.getInstance().isServerMode();
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.icons_grid_item, parent, false);
    }

    /**
     * Left empty because getView does all binding itself.
     */
    @Override
    public void bindView(View v, Context context, Cursor cursor) {
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh view is inflated on every call and the recycled view is ignored, so each call
        // also creates a new drag listener.
        final View itemView = newView(context, getCursor(), parent);
        // Every column read below depends on this move to the requested row.
        getCursor().moveToPosition(position);
        final ImageView icon = (ImageView) itemView.findViewById(R.id.iconImage);
        final TextView text = (TextView) itemView.findViewById(R.id.iconText);


        // The typeface is loaded from assets again for every cell.
        Typeface mFont = Typeface.createFromAsset (SmartApplication.getInstance().getApplicationContext().getAssets(),
                "RobotoCondensed-Bold.ttf");
        text.setTypeface(mFont);

        // The theme setting is a string, and "1" selects the light text colour for the dark theme.
        if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
            text.setTextColor(Color.parseColor("#e2e2e2"));
        } else {
            text.setTextColor(Color.parseColor("#3a3a3a"));    }

        // Copied into finals because the shared cursor will sit on some other row by the time a
        // drop reaches this cell.
        final int fragment = getCursor().getInt(getCursor().getColumnIndex("fragment"));
        final int previousID = getCursor().getInt(getCursor().getColumnIndex("previous_id"));
        final int paid = getCursor().getInt(getCursor().getColumnIndex("paid"));
        text.setText(getCursor().getString(getCursor().getColumnIndex("name")));

        String imageId = getCursor().getString(getCursor().getColumnIndex("image"));
        String path = "file://" + context.getFilesDir().getAbsolutePath() + "/" + getCursor().getString(getCursor().getColumnIndex("package"));


        // Same three-way icon choice as elsewhere: named drawable, server-mode file, or a cached
        // or fetched thumbnail.
        if (imageId != null && !imageId.isEmpty() ) {
            int resourseId = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
            icon.setImageResource(resourseId);
        } else {

            if(isServer) {
                ImageLoader.getInstance().displayImage(path, icon);
            } else {
                // Cache file <filesDir>/<package>.PNG, checked before any network request.
                String thumbPath = context.getFilesDir().getAbsolutePath() + "/" + getCursor().getString(getCursor().getColumnIndex("package")) + ".PNG";
                final File file = new File(thumbPath);
                    if(file.exists()) {
                        ImageLoader.getInstance().displayImage("file://" + thumbPath, icon);
                    } else {
                        // Fetches from the service and writes the bitmap to the cache file on
                        // completion.
                        ImageLoader.getInstance().displayImage(SmartApplication.getInstance().getService().getWebAddress()+"?method=getThumbnailApp&packageName=" + getCursor().getString(getCursor().getColumnIndex("package")), icon, new ImageLoadingListener() {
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



        itemView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean returnBool = true;
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_ENTERED:
                    case DragEvent.ACTION_DRAG_EXITED:
                    // Returning true here, especially for ACTION_DRAG_STARTED, tells Android this
                    // view wants the rest of the drag events.
                    case DragEvent.ACTION_DRAG_ENDED:

                        break;
                    case DragEvent.ACTION_DROP:

                        ClipData clipData = event.getClipData();
                        ClipData.Item item = clipData.getItemAt(0);
                        Intent intent = item.getIntent();
                        int fr = intent.getIntExtra("fragment", 0);
                        // Drops apply only within one fragment: an item whose "fragment" extra is
                        // 2, dropped on a row from fragment 2, updates; dropped on a fragment-3
                        // row, it does nothing. A missing extra counts as 0.
                        if (fr == fragment) {
                            String draggedName = intent.getStringExtra("name");

                            Uri uri = UriFactory.createUri("shortcuts");
                            String selection = "name = ?";
                            String[] whereArgs = new String[]{draggedName};
                            ContentValues values = new ContentValues();
                            // The dragged row takes over this row's previous_id and paid values.
                            values.put("previous_id", previousID);
                            values.put("paid", paid);

                            context.getContentResolver().update(uri, values, selection, whereArgs);

                            // Dropping a shortcut onto itself leaves the action bar as it is.
                            if (!text.getText().toString().equals(draggedName)) {
                                MainActivity main = (MainActivity) mParentFragmentRef.get().getActivity();
                                // getActivity() gives null once the fragment is detached.
                                if (main != null) {
                                    main.hideActionBar();
                                }
                            }

                        }
                        break;
                }
                return returnBool;
            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        // Examples: real 1000005 with hideFlag set gives 1000000, with it cleared gives 1000005,
        // and a real 12 stays 12.
        int realCount = super.getCount();
        if (realCount > 1000000 && getHideFlag()) {
            realCount = 1000000;
        }
        return realCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the button text in step after every data change, not only after clicks.
        super.notifyDataSetChanged();
        processButtonText();
    }

    /**
     * Toggling and then notifying recomputes both getCount and the button.
     */
    public void processButton() {
        setHideFlag(!getHideFlag());
        notifyDataSetChanged();
    }

    private void processButtonText() {
        // Uses the real count, not the capped one. At 1000005 while hidden the text is "show all"
        // plus " 5", while shown it is the hide string, and at 1000000 or below the button is
        // gone.
        int count = super.getCount();
        if (count > 1000000) {
        Resources resources = mParentFragmentRef.get().getResources();
        CharSequence text;
            if (getHideFlag()) {
                text = resources.getText(R.string.show_all) + " " + String.valueOf(count - 1000000);
            } else {
                text = resources.getText(R.string.hide);
            }
            mControlBtn.setText(text);
            mControlBtn.setVisibility(View.VISIBLE);
        } else {
            mControlBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks from any view other than its own button.
        if (v.equals(mControlBtn)) {
            PagerBaseFragment fragment = mParentFragmentRef.get();
            NewService s = fragment.getService();
            // Without a service the command is skipped, but the local toggle below still happens.
            if (s != null) {
                int position = fragment.getFragmentNumber();
                // Sends !hideFlag, the state processButton is about to set: with the flag true,
                // the command gets false and the flag then becomes false.
                new HideListCommand(s, position, !hideFlag).launch();
            }
            processButton();
        }
    }

    public boolean getHideFlag() {
        return hideFlag;
    }

    public void setHideFlag(boolean hideFlag) {
        this.hideFlag = hideFlag;
    }

}
