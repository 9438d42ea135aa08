/*
 * Collects the app's shared keys, URLs and URL fragments, request and status codes, and, in the
 * nested Database class, storage names. It holds no state beyond these values and has no methods,
 * so other code reads them statically. For example, PushNotificationAllBundle reads the stored
 * push token under PUSHTOKEN and saves its reply under GET_NOTIFICATION_BUNDLE_DATA.
 */
package com.cydafen.onthego.util;

public class CydafenConstants {

    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String BUSINESS = "BUSINESS";
    public static final String HOST_URL = "HOST_URL";
    public static final String INTERNET_URL = "INTERNET_URL";
    public static final String INTERNET_MODE = "INTERNET_MODE";
    public static final String OFFLINE_MODE = "OFFLINE_MODE";
    public static final String OFFLINE_DATA_COUNT_MESSAGE ="OFFLINE_DATA_COUNT_MESSAGE" ;
    public static final String COMPANY = "COMPANY";
    public static final String FORM_NAME = "FORM_NAME";
    /**
     * The field name and its value are spelled differently, and any lookup matches only the value
     * "ACESS_CODE".
     */
    public static final String ACCESS_CODE = "ACESS_CODE";
    public static final String GS_CONNECT_URL = "https://conf.vendor.example/";
    public static final String U_CONNECT_URL = "U_CONNECT_URL";
    /**
     * 15728640 is 15 × 1024 × 1024, which is 15 MiB when read as bytes; it is declared long,
     * unlike the int limits next to it.
     */
    public static final long VIDEO_CAPTURE_MAX_SIZE = 15728640;
    public static final int VIDEO_CAPTURE_MAX_TIME = 30;
    public static final int VIDEO_CAPTURE_QUALITY = 0;

    public static final String COMPANY_SELECTED = "COMPANY_SELECTED";
    /**
     * The three passcode kinds are strings, so they must be compared with equals.
     * CONDITION_PASSCODE is "1" and NORMAL_PASSCODE is "2", which is not their declaration order.
     */
    public static final String DEFAULT_PASSCODE = "0";
    public static final String NORMAL_PASSCODE = "2";
    public static final String CONDITION_PASSCODE = "1";
    public static final String ACTION_ID = "ACTION_ID";
    public static final String BUSINESS_ID = "BUSINESS_ID";
    public static final String ACTION_STATE = "ACTION_STATE";
    /**
     * Ends with "email=", so an address is appended straight after it; nothing here encodes that
     * address.
     */
    public static final String EXCHANGE_PAGE_URL = "https://tools.vendor.example/mobile/redirect.cfm?page=genie&email=";
    public static final String HELP_PAGE_URL = "https://tools.vendor.example/mobile/help.cfm";
    public static final String BEACON_DETAILS = "BEACON_DETAILS";
    public static final String USER_PROFILE_PHOTO_PATH = "USER_PROFILE_PHOTO_PATH";
    public static final String USER_NAME = "USER_NAME";
    public static final String COMPANY_COUNT_NEW ="COMPANY_COUNT_NEW" ;
    public static final String COMPANY_COUNT_OLD = "COMPANY_COUNT_OLD";
    public static final String SENDER_ID ="YOUR_SENDER_ID";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    public static final String ORGANIZATION = "ORGANIZATION";
    public static final String EMAIL = "EMAIL";
    public static final String PUSHTOKEN = "PUSHTOKEN";
    public static final String APPVERSION = "APPVERSION";
    public static final String APPLICATION = "APPLICATION";
    public static final String APPLICATION_TAG = "APPLICATION_TAG";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String USER_PROFILE_PHOTO_ID = "USER_PROFILE_PHOTO_ID";
    public static final String IS_PIC_SET = "IS_PIC_SET";
    /**
     * Ends with a slash, ready for a path segment to follow.
     */
    public final static String LANGUAGE_URL = "https://tools.vendor.example/mobile/lang/1.4/";
    public final static String LANGUAGE_CHANGE = "LANGUAGE_CHANGE";
    public final static String LANGUAGE = "LANGUAGE";
    public final static String LANGUAGE_SET = "LANGUAGE_SET";
    public final static String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
	public final static String LANGUAGE_EXT = ".json";
    public static final String BEACON_API_URL = "https://tools.vendor.example/mobile/beacon/";
    /**
     * Ends with "?" so query parameters can be appended directly, whereas BEACON_API_URL ends with
     * a path slash.
     */
    public static final String BEACON_URL = "https://tools.vendor.example/mobile/beacon.cfm?";
    public static final String SCAN_IN_BACKGROUND = "SCAN_IN_BACKGROUND";
    public static final int ROTATION_DEFAULT = 0;

    /**
     * The paging values run from 1 to 5 with no repeats, so they can serve as distinct switch
     * cases.
     */
    public static final int PAGING_ENTERPRISE = 1;
    public static final int PAGING_OFFLINE_FORM = 2;
    public static final int PAGING_INTERNET_MODE = 3;
    public static final int PAGING_EXCHANGE = 4;
    public static final int PAGING_HELP = 5;

    public static final String PASSCODEVALIDATION = "PASSCODEVALIDATION";
    public static final String PASSCODEVALIDATIONTEXT = "PASSCODEVALIDATIONTEXT";
    public static final String PASSCODEINPUT = "PASSCODEINPUT";
    public static final String PASSCODEINPUTNEXT = "PASSCODEINPUTNEXT";
    public static final String FORCEPASSCODE = "FORCEPASSCODE";
    /**
     * Differs from IS_LOGIN only in case ("IsLogin" versus "IS_LOGIN"), so the two never match
     * each other in a string comparison or as map keys.
     */
    public static final String IsLogin = "IsLogin";
    public static final String PASSCODE = "PASSCODE";
    public static final String PASSCODELENGTH = "PASSCODELENGTH";
    public static final String UPDATE = "UPDATE";
    public static final String SET = "SET";
    public static final String CLEAR = "CLEAR";
    public static final String EMAIL_PIN = "EMAIL_PIN";
    public static final String ENTERPASS = "ENTERPASS";
    public static final String SETPASS = "SETPASS";
    public static final String NOTIFYME = "NOTIFYME";
    public static final String OLDPASSCODE = "OLDPASSCODE";
    public static final String PASSCODE_TYPE = "PASSCODE_TYPE";
    public static final String EMAIL_PIN_PASS = "EMAIL_PIN_PASS";
    public static final String FINGERPRINTSET = "FINGERPRINTSET";
    public static final String SELECTED_TAB = "SELECTED_TAB";
    public static final String SELECTED_TAB_POSITION = "SELECTED_TAB_POSITION";
    /**
     * The value is lower-case "position", unlike the upper-case values around it.
     */
    public static final String STATE_SELECTED_POSITION = "position";
    public static final String HIDEMENUITEMS = "HIDEMENUITEMS";
    public static final String GOTOSAVEOFFLINE = "GOTOSAVEOFFLINE";
    public static final String isSendData = "isSendData";
    public static final String FROM_CUSTOM_URL ="FROM_CUSTOM_URL" ;
    public static final String PROCESS_CUSTOM_URL = "PROCESS_CUSTOM_URL";
    public static final String GET_NOTIFICATION_BUNDLE_DATA = "GET_NOTIFICATION_BUNDLE_DATA";
    public static final String RATE_AAP = "RATE_AAP";
    /**
     * These integer passcode operations run from 0 to 3 and are separate from the string passcode
     * kinds above. SETPASSCODE 0 and DEFAULT_PASSCODE "0" have different types and are never
     * equal.
     */
    public static final int SETPASSCODE = 0;
    public static final int CLEARPASSCODE = 1;
    public static final int UPDATEPASSCODE = 2;
    public static final int ENTERPASSCODE = 3;
    public static final String RATE_AAP_DATE = "RATE_AAP_DATE";
    public static final String PUSH_DATA = "PUSH_DATA";
	/**
	 * A host endpoint with no query. The "?method=..." fragments below start with "?" and carry no
	 * host, so each needs a base such as this one in front of it.
	 */
	public static final String BASE_URL = "https://tools.vendor.example/mobile/onthego.cfc";
	/**
	 * RC_FIRST_PART_URL ends with a slash and RC_SECOND_PART_URL starts with "?", so a path
	 * segment fits between them, and a host must come before the first.
	 */
	public static final String RC_FIRST_PART_URL = "/chat/direct/";
	public static final String RC_SECOND_PART_URL = "?layout=embedded";
	public static final String AUTOMATIC_SUBMIT ="AUTOMATIC_SUBMIT" ;
	public static final String OFFLINEFORMNAME ="OFFLINEFORMNAME" ;
	public static final String SAVEDOFFLINELOCATION = "SAVEDOFFLINELOCATION";
	public static final String INTERNET_ONLY ="INTERNET_ONLY" ;
	public static final String FORCECLOSE = "FORCECLOSE" ;

	public static final String EMAIL_AND_PIN_LOGIN_URL  = "?method=verifyCredentials&email=";
	/**
	 * Ends with "token=". PushNotificationAllBundle appends the stored push token and "&id" after
	 * whatever URL it is given, and this fragment has that shape.
	 */
	public static final String pushNotificationAllBundleURL = "?method=getNotifications&token=";
	public static final String LARGE_FILE_URL = "?method=submitIncrementalData";
	/**
	 * Repeats BASE_URL literally and adds the method query, so it does not follow any change made
	 * to BASE_URL.
	 */
	public static final String OFFLINE_SUBMIT_FORM_URL = "https://tools.vendor.example/mobile/onthego.cfc?method=submitOfflineData";
	public static final String EMAIL_LOGIN_URL = "?method=Verifyemail&email=";
	public static final String SEND_PIN_URL = "?method=resendMobilePin&email=";
	public static final String SEND_PIN_TEXT_URL = "?method=resendMobilePinByText&email=";
	/**
	 * Starts with a slash and has no host, so a host must be prefixed, and the access code goes
	 * after "accesscode=".
	 */
	public static final String FAST_FARWARD_URL = "/mobile/fastforward.cfm?accesscode=";

    public static final String SHOWSCREEN ="SHOWSCREEN" ;
    public static final int MAX_PAGE_LIMIT = 15;
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    public static final String KEY_USER_TAKEN_TOUR = "user_taken_tour";
    public static final String QUICK_NOTE_STATUS_TIME = "QUICK_NOTE_STATUS_TIME";
    public static final String REFRESH_GESTURE = "REFRESH_GESTURE";

    //LOCATION
    public static final String LOCATION = "LOCATION";
    public static final String isPhone = "isPhone";
    public static final String isGPSFirstTime = "isGPSFirstTime";
    public static final String TEMP_TRACK = "TEMP_TRACK";
    /**
     * Five distinct status codes; keeping them unique keeps each code tied to one condition.
     */
    public static final int TEMP_DEVICE_NOT_CONNECTED = 202;
    public static final int TEMP_DEVICE_DISCONNECTED = 303;
    public static final int TEMP_DEVICE_TIMEOUT = 404;
    public static final int TEMP_INVALID_READING = 505;
    public static final int TEMP_DEVICE_TURNED_OFF = 606;



    public static final int rotatePortrait = 1;
    public static final int rotateLandscape = 2;
    public static final int rotateAll = 3;
    /**
     * Request codes 11111 to 55555 and REQUEST_LOCATION 199 are all distinct, so a result handler
     * can tell them apart, and a new code must not reuse any of them.
     */
    public final static int SET_BARCODE_SCANNER_RESULT_CODE = 11111;
    public final static int REQ_CODE_SPEECH_INPUT_IOS_CALLBACK = 33333;
    public final static int REQ_CODE_SPEECH_INPUT_VTT = 44444;
    public final static int REQ_CODE_SPEECH_INPUT_IOS_VTT_CALLBACK = 55555;
    public static final int REQ_CODE_SPEECH_INPUT = 22222;
    public static final String FASTFORWARD_TEXT = "FASTFORWARD_TEXT";

    public static final String FASTFORWORD = "FASTFORWORD";
    public static final String SCREEN = "SCREEN";

    /**
     * JSON with three press entries (single, double and long), each holding actionName, actionType
     * and actionDetails as blank strings. Unlike its neighbours it is not final, so an assignment
     * anywhere changes the value that every later reader sees.
     */
    public static String FLIC_DEFAULT_VALUE ="{\"singlePressAction\":{\"actionName\":\"\",\"actionType\":\"\",\"actionDetails\":\"\"},\"doublePressAction\":{\"actionName\":\"\",\"actionType\":\"\",\"actionDetails\":\"\"},\"longPressAction\":{\"actionName\":\"\",\"actionType\":\"\",\"actionDetails\":\"\"}}";
    /**
     * IMAGE_FORMAT has no leading dot while VIDEO_EXTENSION includes one, so file names built from
     * the two need different joining.
     */
    public static final String IMAGE_FORMAT = "jpg";
    public static final String VIDEO_EXTENSION = ".mp4";
	/**
	 * A separate key from SCAN_IN_BACKGROUND, whose value carries "_IN_".
	 */
	public static final String SCAN_BACKGROUND = "SCAN_BACKGROUND";
	public static final int REQUEST_LOCATION = 199 ;
	public static final String OPEN_ROCKET_CHAT = "OPEN_ROCKET_CHAT";
	public static final String OPEN_ROCKET_CHAT_ARGS = "OPEN_ROCKET_CHAT_ARGS";

	/**
	 * Holds the SQLite file name and the table names. Two values mix case ("Notification_Data",
	 * "ContactList_Data"), and ACTION_LOG_FORM_DATA_TABLE's value is only "ACTION_LOG", so go by
	 * the values rather than the field names.
	 */
	public static class Database {
		public static final String DATABASE_NAME = "CydafenDataBase.sqlite";
		public static final String CATEGORY_DATA_TABLE  = "CATEGORY"  ;
		public static final String OFFLINE_FORM_TABLE  = "OFFLINE_FORM" ;
		public static final String PRIORITY_MAP_TABLE  = "PRIORITY_MAP"  ;
		public static final String Notification_Data   = "Notification_Data" ;
		public static final String Notification_Saved_Data   = "Notification_Saved_Data" ;
		public static final String COMPANY_DETAILS_TABLE = "COMPANYDETAILS";
		public static final String OFFLINE_FILLED_FORM_DATA_TABLE = "OFFLINE_FILLED_FORM_DATA";
		public static final String PHOTO_ATTACH_TABLE  = "PHOTO_ATTACH";
		public static final String ContactList_Data  = "ContactList_Data";
		public static final String ACTION_LOG_FORM_DATA_TABLE = "ACTION_LOG";
	}

}
