package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.HandySmartTv.CustomView.CustomHorizontalScrollView;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;

import net.handysmart.android.launcher.R;

//Audio Fragment for portrait orientation.
//AudioFolders and AudioFiles of folder are located on a different screens.
public class ListAudioFragmentPhone extends AudioBaseFragment implements InHandlerProcessor
{


	/**
	 * These views are static so the static scrollLeft can reach them; they belong to the most
	 * recently created view.
	 */
	private static ImageButton middleImage;
	private static TextView middleText;
	public static CustomHorizontalScrollView hsv;
	private static String showFiles = "showFiles";
	/**
	 * The middle image tag holds showFiles or showFolders and tells which way the click should
	 * scroll.
	 */
	private String showFolders = "showFolders";
	// size of scrollView
	public static int width;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		layout = R.layout.activity_list_audio_phone;
		context = getActivity();
		View view = super.onCreateView(inflater, container, savedInstanceState);

		hsv = (CustomHorizontalScrollView) view.findViewById(R.id.hsvAudio);
		middleText = (TextView) view.findViewById(R.id.middleTitle);
		middleImage = (ImageButton) view.findViewById(R.id.middleImage);

		DisplayMetrics displaymetrics = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics); 
		float screenWidth = displaymetrics.widthPixels;
		// Each page is the screen width less a 60dp center column, so both pages plus the column
		// fill the scroll area; on a 1080px screen at 3x density each page is 900px.
		float centerColumnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		folderLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth-centerColumnWidth), LinearLayout.LayoutParams.MATCH_PARENT));
		fileLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth-centerColumnWidth), LinearLayout.LayoutParams.MATCH_PARENT));

		// when we click on center image, we need just to scroll
		middleImage.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View v)
			{

				// The tag must be set before the first click, or getTag returns null and this
				// throws.
				if(middleImage.getTag().toString().equals(showFiles))
				{
					scrollRight();
				}
				else
				{
					scrollLeft();
				}
			}
		});

		// remember the width of the scroll view once it is laid out
		ViewTreeObserver vto = hsv.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Called on every layout pass, so width keeps track of the current size; it stays
				// 0 until the first layout.
				width = hsv.getWidth();
			}
		});

		// check onscroll to know where we are now and change center image
		hsv.setOnScrollViewListener(new CustomHorizontalScrollView.OnScrollViewListener() {
			@Override
			public void onScrollChanged(CustomHorizontalScrollView v, int l, int t, int oldl, int oldt) {

				// Moving left before reaching 90% of the width snaps fully to folders; moving
				// right past 5% snaps to files. fullScroll itself scrolls again, so this listener
				// fires repeatedly until scrolling stops.
				if (oldl > l && l < 0.9*width) {
					scrollLeft();
				} 
				else if (oldl < l && l > 0.05*width) {
					scrollRight();
				}

			}
		});

		return view;
	}

	// scroll of horizontal view to right then changes centerImage
	private void scrollRight()
	{
		hsv.fullScroll(View.FOCUS_RIGHT);
		middleText.setText("<");
		middleImage.setImageResource(R.drawable.folder);
		middleImage.setTag(showFolders);
	}

	// scroll of horizontal view to left then changes centerImage
	public static void scrollLeft()
	{
		hsv.fullScroll(View.FOCUS_LEFT);
		middleText.setText(">");
		middleImage.setImageResource(R.drawable.audio_item);
		middleImage.setTag(showFiles);
	}

	// in case we clicked on folder then we need to show on hsv Files
	@Override
	public void folderClicked(View view, int position)
	{
		super.folderClicked(view, position);

		// After the base class opens the folder, the files page is shown.
		scrollRight();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		if (binder != null)
			mService.getActivityHandler().setInHandlerProcessor(this);
	}
	// show an ad when a message asks for it
	@Override
	public void handleMessage(Message msg)
	{
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
		if (getActivity() != null)
		{
			if (method.equals(HandlerExtension.METHODS.SHOW_AD))
			{
				((MainActivity)getActivity()).showAd();
			}

		}
	}
}
