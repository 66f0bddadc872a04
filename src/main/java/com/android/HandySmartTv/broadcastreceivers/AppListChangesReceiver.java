/*
 * Keeps the shortcuts content provider in step with the packages installed on the device, but only
 * while the application runs in server mode. A removal broadcast marks the package's shortcut rows
 * as deleted rather than removing them. An install broadcast either revives an existing row by
 * clearing its deleted flag, or inserts a new row and saves the app icon as a PNG file named after
 * the package in the app's private files directory. In each case the package name comes from the
 * intent data with its "package:" prefix stripped.
 */
package com.android.HandySmartTv.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.android.HandySmartTv.model.BaseEntries;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppListChangesReceiver extends BroadcastReceiver implements BaseEntries, ShortcutsEntries{

	@Override
	public void onReceive(Context context, Intent intent) {
        // The same URI serves the removal update, the install lookup, the revive update and the
        // insert.
        Uri uri = UriFactory.createUri("shortcuts");
        if(SmartApplication.getInstance().isServerMode()) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                // Intent data looks like package:com.example.app, so stripping the prefix leaves
                // the bare package name used in the package = ? selection.
                String selectionArgs[] = {intent.getData().toString().replace("package:", "")};
                Log.d("AppListChangesReceiver", intent.getData().toString().replace("package:", ""));

                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                context.getContentResolver().update(uri,
                        values,
                        "package = ?",
                        selectionArgs);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {

                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(intent.getData().toString().replace("package:", ""), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    // A package that can't be resolved still gets a row, with the name
                    // "(unknown)".
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                // Counts the rows seen through the not-manual URI, and that count becomes the new
                // row's previous_id: with five such rows, the new shortcut gets previous_id 5.
                Uri uriNotManual = UriFactory.createUriNotManual("shortcuts");
                Cursor cursorId = context.getContentResolver().query(uriNotManual,
                        null,
                        null,
                        null,
                        null
                );
                String selectionArgs[] = {intent.getData().toString().replace("package:", "")};
                Cursor cursor = context.getContentResolver().query(uri,
                        null,
                        "package = ?",
                        selectionArgs,
                        null);
                // With no row for the package, a new shortcut is built. Otherwise the existing
                // row, possibly marked deleted by an earlier removal, gets deleted set back to 0.
                if (cursor.getCount() == 0) {
                    Log.d("AppListChangesReceiver", "cursor.getCount() == 0");
                    ContentValues values = new ContentValues();
                    values.put("name", applicationName);
                    values.put("fragment", 2);
                    // The image column stays null because the icon is written to a file below.
                    values.putNull("image");
                    values.put("left_panel_previous_id", -1);
                    values.put("package", intent.getData().toString().replace("package:", ""));
                    values.put("paid", 0);
                    values.put("previous_id", cursorId.getCount());
                    values.put("deleted", 0);

                    String packageName = intent.getData().toString().replace("package:", "");
                    // Any icon, an adaptive one too, is drawn into a bitmap of its own size.
                    Drawable icon = SmartApplication.getIconFromPackageName(packageName, context);
                    // An icon that reports no intrinsic size (-1) would make createBitmap throw
                    // IllegalArgumentException.
                    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    icon.draw(new Canvas(bitmap));

                    // The file is named after the package, so an earlier icon file with that name
                    // is overwritten.
                    File destination = new File(context.getFilesDir().getAbsolutePath().toString(), packageName);
                    // A failed write is only printed, and the row is inserted regardless.
                    try {
                        OutputStream os = new FileOutputStream(destination);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    context.getContentResolver().insert(uri, values);
                } else {
                    Log.d("AppListChangesReceiver", "cursor.getCount() == 1");
                    ContentValues values = new ContentValues();
                    values.put("deleted", 0);
                    context.getContentResolver().update(uri,
                            values,
                            "package = ?",
                            selectionArgs);
                }
                cursor.close();
                if (cursorId != null) {
                    cursorId.close();
                }
            }
        }

	}
}
