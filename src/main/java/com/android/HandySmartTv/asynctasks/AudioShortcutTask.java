/*
 * Loads album art for one audio list row off the UI thread and puts it into that row's image view.
 * If nothing is decoded or the task was cancelled, it shows a default audio drawable instead. The
 * constructor keeps only a weak reference to the view holder's image view, so the task does not
 * keep a recycled or closed row alive. doInBackground decodes from the album id given as the first
 * parameter, and onPostExecute applies the result on the UI thread.
 */
package com.android.HandySmartTv.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.android.HandySmartTv.adapters.AudioFilesAdapter;
import com.android.HandySmartTv.tools.FilemanagerUtils;

import java.lang.ref.WeakReference;

import net.handysmart.android.launcher.R;

public class AudioShortcutTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;

    private Context context;

    public AudioShortcutTask(Context context, AudioFilesAdapter.ViewHolder vh, View item){
        this.context = context;
        this.imageViewReference = new WeakReference<ImageView>(vh.imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // If the view is already gone, decoding is skipped and null is returned, which leads to no
        // update at all.
        if(imageViewReference.get()!=null) {
            // params[0] must parse as a long album id, or Long.valueOf throws
            // NumberFormatException.
            bitmap = FilemanagerUtils.decodeAlbumBitmap(
                    context,
                    Long.valueOf(params[0]),
                    imageViewReference.get());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(isCancelled())
        {
            // A cancelled task shows the default art rather than the bitmap it decoded.
            bitmap = null;
        }
        if (imageViewReference != null ) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if(bitmap!=null) {
                    imageViewReference.get().setImageBitmap(bitmap);
                }else{
                    imageViewReference.get().setImageBitmap(
                            FilemanagerUtils.decodeDefaultAlbumBitmap(
                                    context.getResources(),
                                    R.drawable.audio_item,
                                    imageView));
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
