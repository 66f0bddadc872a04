/*
 * Turns one incoming socket message into at most one command object and launches it. The message
 * text is parsed as JSON, its method string is compared against the option constants below, and
 * the first equal constant selects which AbstractReceiveCommand subclass is built from the service
 * and the parsed object. Each subclass reads its own payload from that same JSON object in its
 * constructor, so the method key and the command's payload keys must sit at the top level of one
 * object. The class keeps no state; callers use only the static defineMethodFactory method.
 */
package com.android.HandySmartTv.commandsReceive;

import android.util.Log;

import com.android.HandySmartTv.commands.CommandsConstants;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help class.Define response and execute the job.
 */
public abstract class DefineMethodFactory implements CommandsConstants {
    /**
     * Launch application option
     */
    public static final String LAUNCH_APP = "launch_app";
    /**
     * Uninstall application option
     */
    public static final String UNINSTALL_APP = "uninstall_app";
    /**
     * Show advertisement option
     */
    public static final String SHOW_AD = "show_ad";
    /**
     * Start settings option
     */
    public static final String SETTINGS = "settings";
    /**
     * Sync client option
     */
    public static final String SYNC_CLIENT = "sync_client";
    /**
     * Start to sync option
     */
    public static final String START_TO_SYNC = "start_to_sync";
    /**
     * Finish sync option
     */
    public static final String SYNC_FINISH = "sync_finish";
    /**
     * Get data from insert
     */
    public static final String SYNC_INSERT = "sync_insert";
    /**
     * Get data to update
     */
    public static final String SYNC_UPDATE = "sync_update";
    /**
     * Search action option
     */
    public static final String SEARCH_ACTION = "search_action";
    /**
     * Key sent option
     */
    public static final String KEY_SENT = "key_sent";
    /**
     * Hide multiply selection mode option
     */
    public static final String HIDE_LIST_STATE = "hide_list_state";
    /**
     * Vertical fling option
     */
    public static final String VERTICAL_FLING = "vertical_fling";
    /**
     * Horizontal scroll option
     */
    public static final String SCROLLED_HORIZONTAL = "scrolled_horizontal";
    /**
     * Open specific fragment
     */
    public static final String SHOW_FRAGMENT = "show_fragment";
    /**
     * Key with fragment information option
     */
    public static final String FRAGMENT = "fragment";
    /**
     * Key with method information
     */
    public static final String METHOD = "method";
    /**
     * Open photos folder option
     */
    public static final String OPEN_PHOTOS_FOLDER = "open_photos_folder";
    /**
     * Table name key
     */
    public static final String TABLE_NAME = "table_name";
    /**
     * Selection arguments key
     */
    public static final String SELECTION_ARGS = "selection_args";
    /**
     * Selection key
     */
    public static final String SELECTION = "selection";
    /**
     * Back button option
     */
    public static final String BACK_BUTTON = "back_button";
    /**
     * Method values for photo, gallery, video, audio, browser, URL and search messages, which have
     * no doc comments of their own.
     */
    public static final String OPEN_PHOTO = "open_photo";
    public static final String SCROLL_GALLERY = "scroll_gallery";
    public static final String OPEN_VIDEO = "open_video";
    public static final String OPEN_AUDIO_FOLDER = "open_audio_folder";
    public static final String OPEN_AUDIO = "open_audio";
    public static final String SCROLL_AUDIO_FOLDERS = "scroll_audio_folders";
    public static final String SCROLL_AUDIO_FILES = "scroll_audio_files";
    /**
     * open_browser also starts the browser activity in ReceiveOpenBrowserCommand, while open_url
     * only posts a message to the activity handler.
     */
    public static final String OPEN_BROWSER = "open_browser";
    public static final String OPEN_URL = "open_url";
    public static final String OPEN_SEARCH = "open_search";
    public static final String FLING = "fling";

    /**
     * Parse information from json and define
     * job to execute.
     * @param ntService server service.
     * @param stringMsg socket IO response message.
     */
    public static void defineMethodFactory(NewService ntService,
                                           String stringMsg) {
        // Parsing and the method lookup share one try block, so a malformed message or one without
        // a method key goes to the catch below before any command is built.
        try {
            JSONObject commandsData = new JSONObject(stringMsg);
            // Stays null when the method matches no branch, which makes an unknown method a silent
            // no-op apart from the log line.
            AbstractReceiveCommand currentCommand = null;
            // getString throws JSONException when the key is absent, so every message must carry a
            // method string.
            String method = commandsData.getString(METHOD);
            Log.d("SyncClientCommandReceive", "method=" + method);
            // Comparison is exact and case-sensitive, and the first equal constant wins. Example:
            // {"method":"key_sent","key":66,"start":3,"end":3} fails every test above KEY_SENT and
            // builds a HandyKeyboardCommandReceive, whose constructor reads key, start and end
            // from the same object.
            if (method.equals(LAUNCH_APP)) {
                currentCommand = new LaunchAppCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(UNINSTALL_APP)) {
                currentCommand = new UninstallAppCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SHOW_AD)) {
                // show_ad, sync_finish and back_button are built from the service alone, so any
                // other keys in such a message are ignored.
                currentCommand = new ShowAdCommandReceive(ntService);
            } else if (method.equals(SETTINGS)) {
                currentCommand = new OpenSettingsCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SEARCH_ACTION)) {
                currentCommand = new SearchCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(KEY_SENT)) {
                currentCommand = new HandyKeyboardCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(HIDE_LIST_STATE)) {
                currentCommand = new HideListCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(VERTICAL_FLING)) {
                currentCommand = new VerticalFlingCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SCROLLED_HORIZONTAL)) {
                currentCommand = new HorizontalScrollCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SHOW_FRAGMENT)) {
                currentCommand = new StartFragmentCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(START_TO_SYNC)) {
                // start_to_sync builds SyncServerCommandReceive, whereas sync_client below builds
                // SyncClientCommandReceive.
                currentCommand = new SyncServerCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SYNC_CLIENT)) {
                currentCommand = new SyncClientCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SYNC_FINISH)) {
                currentCommand = new SyncFinishCommandReceive(ntService);
            } else if (method.equals(SYNC_INSERT)) {
                currentCommand = new SyncInsertCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(SYNC_UPDATE)) {
                currentCommand = new SyncUpdateCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(OPEN_PHOTOS_FOLDER)) {
                // The media branches pass the whole parsed object; each command picks its own key,
                // such as bucket_display_name for a photos folder or the MediaStore _ID column for
                // a photo or video.
                currentCommand = new ReceiveOpenPhotosFolderCommand(ntService,
                        commandsData);
            } else if (method.equals(BACK_BUTTON)) {
                currentCommand = new ReceiveBackButtonCommand(ntService);
            } else if (method.equals(OPEN_PHOTO)) {
                currentCommand = new ReceiveOpenPhotoCommand(ntService,
                        commandsData);
            } else if (method.equals(SCROLL_GALLERY)) {
                currentCommand = new ScrollGalleryCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(OPEN_VIDEO)) {
                currentCommand = new ReceiveOpenVideoCommand(ntService,
                        commandsData);
            } else if (method.equals(OPEN_AUDIO_FOLDER)) {
                currentCommand = new ReceiveOpenAudioFolderCommand(ntService,
                        commandsData);
            } else if (method.equals(OPEN_AUDIO)) {
                currentCommand = new ReceiveOpenAudioCommand(ntService,
                        commandsData);
            } else if (method.equals(SCROLL_AUDIO_FOLDERS)) {
                currentCommand = new ScrollAudioFoldersCommandReceive(
                        ntService, commandsData);
            } else if (method.equals(SCROLL_AUDIO_FILES)) {
                currentCommand = new ScrollAudioFilesCommandReceive(ntService,
                        commandsData);
            } else if (method.equals(OPEN_BROWSER)) {
                currentCommand = new ReceiveOpenBrowserCommand(ntService,
                        commandsData);
            } else if (method.equals(OPEN_URL)) {
                currentCommand = new ReceiveOpenUrlCommand(ntService,
                        commandsData);
            } else if (method.equals(OPEN_SEARCH)) {
                currentCommand = new ReceiveOpenSearchCommand(ntService, commandsData);
            }

            if (currentCommand != null) {
                // In the commands shown, a missing payload key has already been swallowed in the
                // constructor, leaving a null or zero field that the command's run() has to cope
                // with.
                currentCommand.launch();
            }
        } catch (JSONException e) {
            // Reached, for example, when the text is not a JSON object or has no method key; the
            // stack trace and message are logged and the call returns normally.
            e.printStackTrace();
            Log.d("SyncClientCommandReceive", "e=" + e.getMessage());
        }
    }
}
