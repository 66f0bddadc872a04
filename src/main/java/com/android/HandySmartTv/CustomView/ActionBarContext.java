/*
 * Runs the contextual action mode for one shortcut, known by its name and package. The bar's
 * custom view holds a delete icon that removes the app when clicked, or when a drag ends while
 * over the icon. The menu items move the shortcut into another category by updating its row in the
 * shortcuts content provider. Deletion takes one of three paths, depending on server mode and on
 * whether the package is installed on this device, and both actions finish the mode afterwards.
 */
package com.android.HandySmartTv.CustomView;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.HandySmartTv.commands.UninstallAppCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;

import net.handysmart.android.launcher.R;

public class ActionBarContext implements Callback, ShortcutsEntries{

	private Context context;
	private String name;
	private ActionMode mActionMode;
	private NewService mService;
	private String pack;
	/**
	 * True only while a drag is over the delete icon, so a drag that ends elsewhere deletes
	 * nothing.
	 */
	private boolean isDropExisted = false;
	
	public ActionBarContext(Context context, NewService mService, String name, String pack) {
		this.name = name;
		this.pack = pack;
		this.context = context;
		this.mService = mService;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.cab, menu);
		LayoutInflater mInflater = LayoutInflater.from(this.context);
		// Inflated without a parent because it becomes the mode's custom view further down.
		LinearLayout deleteLayout = (LinearLayout) mInflater.inflate(R.layout.custom_view_action_bar, null);
		
		ImageView view = (ImageView) deleteLayout.findViewById(R.id.delete_button);
		// Reset on each creation so a flag left by an earlier mode cannot trigger a deletion.
		isDropExisted = false;
		view.setOnDragListener(new OnDragListener() {
			
			@Override
			public boolean onDrag(View v, DragEvent e) {
				switch (e.getAction()) {
			        case DragEvent.ACTION_DRAG_ENTERED:
			            ((LinearLayout)v.getParent()).setBackgroundColor(context.getResources().getColor(R.color.red_overlay));
			            isDropExisted = true;
			            break;
			        case DragEvent.ACTION_DRAG_EXITED:
			        	((LinearLayout)v.getParent()).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			        	isDropExisted = false;
			            break;
			        case DragEvent.ACTION_DRAG_ENDED:
			        	((LinearLayout)v.getParent()).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			        	if(isDropExisted) {
			        		deletePackage();
			        	}
			        	break;
				}
				// Returning true for every event, including the start of the drag, keeps this
				// listener receiving later events up to DRAG_ENDED.
				return true;
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePackage();
			}
		});
		mode.setCustomView(deleteLayout);
		
		// Kept so deletePackage can finish the mode, which makes this method a precondition for
		// deletePackage.
		mActionMode = mode;
		
		return true;
	}

	private void deletePackage() {
		// In server mode, an app installed here gets the system uninstall screen. Otherwise a
		// DELETE_APP message carrying the package goes to the activity handler.
		if(SmartApplication.getInstance().isServerMode()) {
			if(isPackageInstalled(pack, context)) {
				Uri uri = Uri.parse("package:" + pack);
				Intent unInstall = new Intent(Intent.ACTION_DELETE, uri);
				context.startActivity(unInstall);
			}
			else {
				Handler handler = mService.getActivityHandler();
				Message msg = handler.obtainMessage(HandlerExtension.METHODS.DELETE_APP.ordinal());
				Bundle innerBundle = new Bundle();
				innerBundle.putString("app_package", pack);
				msg.setData(innerBundle);
				msg.sendToTarget();
			}
		}
		else {
			// Outside server mode, removal goes through an uninstall command on the service and is
			// skipped when there is no service.
			if(mService != null)
				new UninstallAppCommand(mService, pack).launch();
		}
		mActionMode.finish();
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False means the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
		boolean result = true;
		// Stays -1 for an unknown item id, so nothing is updated and false lets the click be
		// handled elsewhere.
		int fragment = -1;
		switch (menuItem.getItemId()) {
		case R.id.menuVideo:
			fragment = 1;
			break;
		case R.id.menuApps:
			fragment = 2;
			break;
		case R.id.menuTV:
			fragment = 3;
			break;
		case R.id.menuGames:
			fragment = 4;
			break;
		case R.id.menuGallery:
			fragment = 5;
			break;
		case R.id.menuMusic:
			fragment = 6;
			break;
		case R.id.menuShops:
			fragment = 7;
			break;
		default:
			result = false;
		}

		// For example, menuGames gives 4, so every shortcuts row whose name equals this.name gets
		// fragment 4 and paid 0, and the mode closes.
		if (fragment > 0) {
			Uri uri = UriFactory.createUri("shortcuts");
			String where = "name" + " = ?";
			String selectionArgs[] = { this.name };
			ContentValues cv = new ContentValues();
			cv.put("fragment", fragment);
			cv.put("paid", 0);
			context.getContentResolver().update(uri, cv,
					where, selectionArgs);
			mode.finish();
		}
		return result;
	}

	// called when we're done
	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package. The returned info is
	 * never used, because only the lookup's success matters.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}

	
}
