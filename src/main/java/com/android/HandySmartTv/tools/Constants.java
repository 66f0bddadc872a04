package com.android.HandySmartTv.tools;

/**
 * Constants shared by the socket protocol and the screens.
 */
public interface Constants {

	/**
	 * Line that ends a message on the socket; a line of JSON is never equal to it.
	 */
	String EOL = "END_OF_MESSAGE";

	/**
	 * Screen tokens sent with the start fragment command: video, photo folders, audio and main.
	 */
	String[] TYPE = {"video", "photo", "audio", "main"};
}
