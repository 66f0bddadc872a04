/*
 * An HTTP server on port 8089 that answers according to the "method" request parameter with
 * MediaStore data as JSON or with PNG thumbnails. Query results become JSON arrays of row objects
 * through cursorToJson, or through listsToJson for audio folders. Media thumbnails are cached as
 * files in a handyThumbnails folder on external storage, which the constructor empties. A request
 * with no known method gets the plain text "OK".
 */
package com.android.HandySmartTv.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.android.HandySmartTv.tools.UriFactory;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServer extends NanoHTTPD{
	
	

	@Override
	public Response serve(String uri, Method method,
			Map<String, String> header, Map<String, String> parameters,
			Map<String, String> files) {
		// The thumbnail branch appends kind and id, e.g. mediaId 42 for a video gives
		// handyThumbnails/videoThumb42.
		String thumbPath=Environment.getExternalStorageDirectory()
				+"/handyThumbnails/";
		// This branch is taken whenever method and mediaId are both present, before any method
		// name is compared, so any method other than getThumbnailVideo sent with a mediaId yields
		// an image thumbnail.
		if (parameters.containsKey("method") && 
				parameters.containsKey("mediaId")){
			ContentResolver resolver = context.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize =1;
			Bitmap thumbnail ;
			// A non-numeric mediaId makes parseInt throw NumberFormatException, which this method
			// does not catch.
			int id = Integer.parseInt(parameters.get("mediaId"));
			if ("getThumbnailVideo".equals(parameters.get("method"))) {
				thumbnail=  MediaStore.Video.Thumbnails.getThumbnail(resolver, 
						id,
						MediaStore.Video.Thumbnails.MICRO_KIND, options);
				thumbPath+="videoThumb"+id;
			}
			else {
				thumbnail=  MediaStore.Images.Thumbnails.getThumbnail(resolver, 
						id,
						MediaStore.Images.Thumbnails.MICRO_KIND, options);
				thumbPath+="imageThumb"+id;
			}
			if (thumbnail==null) return newFixedLengthResponse("Thumbnail image not found");
			FileInputStream fis = null;
			try {
				File folder = new File(Environment.getExternalStorageDirectory()
						+"/handyThumbnails");
				if (!folder.exists()) folder.mkdir();
				File f = new File(thumbPath);
				// A cached file is written once per kind and id and reused until the next
				// WebServer is constructed, which clears the folder.
				if (!f.exists()) {
					FileOutputStream fo = new FileOutputStream(f);
					thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fo);
					fo.close();
				}
				fis = new FileInputStream(thumbPath);
				
			} catch (IOException e) {
				e.printStackTrace();
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
						"Thumbnail image not saved");
			}
			// The response is chunked because the file is streamed from the open stream without a
			// length given.
			return newChunkedResponse(Response.Status.OK,
						"image/png", fis);
		} else if(parameters.containsKey("method") && 
				"getImagesFolders".equals(parameters.get("method"))) {
			
			// Returns one row per image folder with its bucket id and display name.
			Uri uri_group = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// closes the WHERE clause early to append a GROUP BY
			String where=MediaStore.Images.Media._ID+") GROUP BY ("+
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
			String[] projection=new String[]{MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
			
			Cursor cursor = context.getContentResolver().query(uri_group, 
					projection, where, null, null);
			return newFixedLengthResponse(cursorToJson(cursor));
		} else if(parameters.containsKey("method") && 
				"getImagesByFolder".equals(parameters.get("method"))) {
			
			Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection=new String[]{MediaStore.Images.Media._ID};
			String order = MediaStore.Images.Media._ID;
			String where = MediaStore.Images.Media.BUCKET_ID+ " = ?";	
			// The folder id is bound to the ? placeholder rather than spliced into the SQL text.
			String[] whereArgs =new String[] {parameters.get("folderId")};
			
			Cursor cursor = context.getContentResolver().query(uriImages, 
					projection, where, whereArgs, order);
			return newFixedLengthResponse(cursorToJson(cursor));
		} else if(parameters.containsKey("method") && 
				"getVideos".equals(parameters.get("method"))) {
			
			Uri uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection=new String[]{MediaStore.Video.Media._ID, 
					MediaStore.Video.Media.DISPLAY_NAME};
			Cursor cursor = context.getContentResolver().query(uriVideo, 
					projection, null, null, null);
			return newFixedLengthResponse(cursorToJson(cursor));
		} else if(parameters.containsKey("method") && 
			   "getAudioFolders".equals(parameters.get("method"))) {
			
			// Rows are ordered by file path, so the first row of each folder decides the id
			// recorded for it.
			String order = MediaStore.Audio.Media.DATA;
			Uri uri_folder = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			
			String[] projectionFolder = {MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA};

			Cursor cursorFolder = context.getContentResolver().query(
						uri_folder, projectionFolder, null, null, order);
			
			
			List<String> dataList = new LinkedList<String>();
			List<String> idList = new LinkedList<String>();
			
			cursorFolder.moveToFirst();
			while(!cursorFolder.isAfterLast()){
				int music_column_index = 
						cursorFolder.getColumnIndex(MediaStore.Audio.Media.DATA); 
				String fullpath = cursorFolder.getString(music_column_index);
				String[] arname = fullpath.split("/");
				// For "/sdcard/Music/a.mp3" the last part "a.mp3" has length 5, so name becomes
				// "/sdcard/Music/" with its trailing slash.
				String name = fullpath.substring(0, fullpath.length() - arname[arname.length-1].length());  
				
				// Each folder is listed once, with the _ID of its first file in path order.
				if (!dataList.contains(name)){
					int id_column_index = cursorFolder.getColumnIndex(
							MediaStore.Audio.Media._ID);
					dataList.add(name);
					idList.add(cursorFolder.getString(id_column_index));
				}
				cursorFolder.moveToNext();
			}
			cursorFolder.close();
			return newFixedLengthResponse(listsToJson(dataList, idList));
			
		} else if(parameters.containsKey("method") && 
				   "getAudioFiles".equals(parameters.get("method"))) {
			
				String order = MediaStore.Audio.Media.DISPLAY_NAME;
				// files directly inside the folder, not in its subfolders
				String inFolder = "_data LIKE ? AND _data NOT LIKE ?";
				// For folderName "/sdcard/Music/" the patterns are "/sdcard/Music/%" and
				// "/sdcard/Music/%/%"; this relies on the trailing slash that getAudioFolders
				// returns.
				String[] likeArgs = {parameters.get("folderName") + "%",
						parameters.get("folderName") + "%/%"};
				
				Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Grouping by _ID leaves one row per audio file.
				String where= inFolder+")"+" GROUP BY ("+MediaStore.Audio.Media._ID;
				String[] file_projection = {MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA};
				
				Cursor cursor = context.getContentResolver().query(
						uriAudio, file_projection, where, likeArgs, order);
				return newFixedLengthResponse(cursorToJson(cursor));
		}  else if(parameters.containsKey("method") && 
				   "getThumbnailApp".equals(parameters.get("method"))) {
			thumbPath = context.getFilesDir().getAbsolutePath()
					+"/"+parameters.get("packageName");
			File thumbFile = new File(thumbPath);
			// Canonical paths are compared, so a packageName such as "../x" that resolves outside
			// the files directory gets "OK" instead of file contents.
			if (isInsideDirectory(context.getFilesDir(), thumbFile)
					&& thumbFile.exists()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(thumbPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
							"Thumbnail image not read");
				}
				return newChunkedResponse(Response.Status.OK,
						"image/png", fis);
			} else return newFixedLengthResponse("OK");
		} else if(parameters.containsKey("method") && 
				   "getApps".equals(parameters.get("method"))) {
			Uri uriApp = UriFactory.createUri("shortcuts");
			// A null projection returns every column of the rows.
			Cursor cursor = context.getContentResolver().query(uriApp, 
					null, null, null,null);
			return newFixedLengthResponse(cursorToJson(cursor));
		}
		return newFixedLengthResponse("OK");
	}
	
	
	private Context context ;
	public WebServer(Context context){
		super(8089);	
		this.context=context;
		
		File folder = new File(Environment.getExternalStorageDirectory()+
				"/handyThumbnails");
		// Thumbnail files left by an earlier instance are removed at start.
		deleteFilesInDirrectory(folder);
		

	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			// The trailing separator keeps a sibling like ".../files2" from matching the directory
			// ".../files".
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void deleteFilesInDirrectory(File dirPath){
		
		if(dirPath.exists() && dirPath.isDirectory()){
		    String[] children = dirPath.list();
		    for (int i = 0; i < children.length; i++) {
		        // Only direct children are deleted; File.delete fails on a non-empty subfolder,
		        // which is then left in place.
		        new File(dirPath, children[i]).delete();
		    }
		}
	}
		
	/**
	 * Builds one JSON object per row, mapping each column name to its string value and a null
	 * value to "", so every row carries every column. An empty cursor gives "[]". Errors on single
	 * columns are skipped, and the cursor is always closed here.
	 */
	private String cursorToJson(Cursor cursor)  {
		 
		 JSONArray resultSet     = new JSONArray();
		 cursor.moveToFirst();
		         
		 while (cursor.isAfterLast() == false) {
		     int totalColumn = cursor.getColumnCount();
		     JSONObject rowObject = new JSONObject();
		     for (int i = 0; i < totalColumn; i++) {
		    	    String columnName = cursor.getColumnName(i);
		    	    try {
		            if (columnName != null) {
		                if(cursor.getString(i) != null) {
		                    rowObject.put(cursor.getColumnName(i), 
		                    		cursor.getString(i));
		                } else {
		                    rowObject.put(cursor.getColumnName(i), "");
		                }
		            }
		    	    } catch (Exception e){}
		     }
		     resultSet.put(rowObject);
		     cursor.moveToNext();
		    }
		 cursor.close();
		 Log.d("TAG_NAME", resultSet.toString());
		 return resultSet.toString();
	   }
	
	/**
	 * Pairs the two lists by index into objects keyed "_id" and "_data", the same keys the
	 * MediaStore columns give in the other answers; idList must be at least as long as dataList.
	 */
	private String listsToJson(List<String> dataList, List<String> idList)  {
		 
		 JSONArray resultSet     = new JSONArray();
		         
		 for (int i=0; i<dataList.size(); i++){
			 try {
		     JSONObject rowObject = new JSONObject();
		     rowObject.put("_id",idList.get(i));   
		     rowObject.put("_data",dataList.get(i));   
		     resultSet.put(rowObject);
			 } catch (Exception e){}
		 } 
		 return resultSet.toString();
	   }
}
