/*
 * Holds app-wide keys, request codes, endpoint names and status codes, plus helpers that persist
 * data in two preference stores. Sign-up fields go to the default shared preferences in two steps
 * and are wiped together by clearRegistrationData. The logged-in user is kept as one Gson JSON
 * string under the key userData in a private file of the same name. setUserData writes that entry,
 * checkUserData and getUserData read it, and clearUserData empties the file.
 */
package com.jalnonex.bookdelievery.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnonex.bookdelievery.model.UserData;
import com.google.gson.Gson;

public class Constant {

    public static final int RESULT_GALLERY = 1;
    public static final int RESULT_CAMERA = 2;
    public static final String USER_LOGIN_ID="UserLoginid";
    public static final String USER_LOGIN_FIRST_NAME="UserLoginFirstName";
    public static final String USER_LOGIN_LAST_NAME="UserLoginLastName";
    public static final String USER_LOGIN_EMAIL="UserLoginEmail";
    public static final String USER_LOGIN_MOBILE="UserLoginMobile";
    public static final String USER_LOGIN_ACCESS_TOKEN="UserLoginToken";
    //for sign up
    public static final String USER_PROF = "UserProf";
    public static final String USER_FNAME = "UserFname";
    public static final String USER_LNAME = "UserLname";
    public static final String USER_EMAIL = "UserEmail";
    public static final String USER_PASSWORD = "UserPassword";
    public static final String USER_MOBILE = "UserMobile";
    public static final String USER_COUNTRY_CODE = "UserCountryCode";
    public static final String USER_COUNTRY_NAME = "UserCountryName";
    public static final String SHARED_PREF = "ah_firebase";
    // Constant values
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOPIC_GLOBAL = "global";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TAG = "BookDeliveryApp";
    /**
     * Not final, so any caller can change it at runtime.
     */
    public static int SPLASH_TIME_OUT = 3000;
    /**
     * Never assigned here, so it reads 0 until some code sets it.
     */
    public static int APP_PHASE;

    public static void storeDataSignup1(Context context,String prof, String fname, String lname) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_PROF, prof);
        editor.putString(USER_FNAME, fname);
        editor.putString(USER_LNAME, lname);
        // commit writes synchronously and returns only once the store is updated, so the next
        // screen can read these values immediately.
        editor.commit();
    }

    public static void storeDataSignup2(Context context,String email, String password, String mobile, String country_code, String country_name) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_EMAIL, email);
        // The password is not kept on the device; any copy an earlier version left is removed.
        editor.remove(USER_PASSWORD);
        editor.putString(USER_MOBILE, mobile);
        editor.putString(USER_COUNTRY_CODE, country_code);
        editor.putString(USER_COUNTRY_NAME, country_name);
        editor.commit();
    }

    public static void clearRegistrationData(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // At commit the editor applies clear() before any puts, whatever the call order. The whole
        // default store is therefore emptied, and these eight keys are then written back as empty
        // strings.
        editor.putString(USER_PROF,"");
        editor.putString(USER_FNAME,"");
        editor.putString(USER_LNAME, "");
        editor.putString(USER_EMAIL,"");
        editor.putString(USER_PASSWORD,"");
        editor.putString(USER_MOBILE,"");
        editor.putString(USER_COUNTRY_CODE,"");
        editor.putString(USER_COUNTRY_NAME, "");
        editor.clear();
        editor.commit();
    }

    public static void clearUserData(Context context) {
        // Clears only when the userData entry exists; otherwise the file is left as it is.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES.userData, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PREFERENCES.userData)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    public static boolean checkUserData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES.userData, Context.MODE_PRIVATE);
        // True whenever the key exists, whatever its stored text is.
        if (sharedPreferences.contains(PREFERENCES.userData)) {
            return true;
        }
        return false;
    }

    public static UserData getUserData(Context context) {
        UserData userData = null;
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES.userData, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PREFERENCES.userData)) {
            // Gives null when the key is missing or the stored text is the JSON literal null. Text
            // that is not valid JSON makes Gson throw JsonSyntaxException instead of returning
            // null.
            userData = gson.fromJson(sharedPreferences.getString(PREFERENCES.userData, null), UserData.class);
            if (userData != null)
                return userData;
        }
        return null;

    }

    public static void setUserData(Context context, UserData userData) {
        Gson gson = new Gson();
        // A null userData serializes to the text null. getUserData then reads that back as null,
        // while checkUserData still reports true.
        String gsonString = gson.toJson(userData);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES.userData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES.userData, gsonString);
        editor.commit();
    }

    /**
     * USER_PERMISSION (0) is the code Utils.requestPermissions always sends, so a permission
     * result handler recognizes that request by 0.
     */
    public interface REQUESTS {
        public static final int CODE = 1;
        public static final int USER_PERMISSION = 0;
        public static final int GALLERY_PHOTO_PERMISSION = 2;
        public static final int CAPTURE_PHOTO_PERMISSION = 3;
        public static final int GALLERY_VIDEO_PERMISSION = 4;
        public static final int CAPTURE_VIDEO_PERMISSION = 5;
        public static final int PAYPAL_PERMISSION = 6;
    }

    /**
     * All three API entries hold the same address, and getBaseUrl returns LOCAL. Changing
     * environment means changing that return or these values.
     */
    public interface BASE_URL {
        public static final String LOCAL = "https://online.example/api/";
        public static final String DEVELOPMENT = "https://online.example/api/";
        public static final String LIVE = "https://online.example/api/";
        public static final String IMAGEURL = "https://freebook.example/";
    }

    public static String getBaseUrl() {
        return BASE_URL.LOCAL;
    }

    public interface PREFERENCES {
        public static final String userData = "userData";
    }

    /**
     * Path segments with no leading slash, matching the trailing slash on the base URLs.
     */
    public interface API_NAME {
        public static final String CHECK_VERSION = "version";
        public static final String ADD_USER = "register";
        public static final String USER_LOGIN = "login";
        public static final String GET_NEW_ORDER = "in-progress";
        public static final String GET_RUNNING_ORDER = "processed";
        public static final String GET_COMPLETED = "completed";
        public static final String GET_CANCEL = "cancelled";
        public static final String UPDATE_ORDER_STATUS = "status-update";
        public static final String GET_ORDER_STATUS = "status";
        public static final String GET_STATELIST = "states";
        public static final String GET_CITYLIST = "cities";
        public static final String GET_GALLERY = "grid";
        public static final String UPDATE_MESSAGE_STATUS = "share-status-update";
    }

    public interface DEVICE_TYPE {
        public static final int IOS = 2;
        public static final int ANDROID = 1;
    }

    /**
     * App-level codes mix the HTTP 401 value with small app-defined numbers, so OK is 1, not 200.
     */
    public interface STATUS_CODE {
        public static final int UNAUTHORIZED_ACCESS = 401;
        public static final int EMPTY_DATABASE = 0;
        public static final int OK = 1;
        public static final int UNDEFINED = 3;
        public static final int BAD_REQUEST = 4;
        public static final int FILE_NOT_UPLOAD = 5;
    }

}
