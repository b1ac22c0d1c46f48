/*
 * Keeps the current user's profile in static fields shared by the whole process and stores it in
 * the activity's private `SharedPreferences`. `loadUserProfile` fills the fields from storage, and
 * `setProfile` fills them from a `Profile`. `saveUserProfile` writes them back and marks that a
 * profile exists, while `getProfile` packs them into a new `Profile`. The key constants are the
 * preference names used for both reading and writing.
 */
package mibelio.mamadish.data;

import mibelio.mamadish.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public final static String APPBASENAME = "mamadish";
    public final static String IMAGEFOLDER = "images/";

    public final static String HASPROFILE = "HASPROFILE";
    public final static String USERID = "USERID";
    public final static String USERNAME = "USERNAME";
    public final static String USEROUTID = "USEROUTID";
    public final static String USERSEX = "USERSEX";
    public final static String USERAGE = "USERAGE";
    public final static String USERPLACE = "USERPLACE";
    public final static String USERTEXT = "USERTEXT";

    public static String userName = "(*_*)";
    public static String userID = "";
    public static String userSex = "1";
    public static String userAge = "20";
    public static String userPlace = "";
    public static String userText = "";

    public static int notificationID = 10;

    public static boolean hasProfile = false;
    /**
     * Firebase-related user id, separate from `userID`. It stays null until it is loaded, set from
     * a `Profile`, or assigned elsewhere.
     */
    public static String id;

    /**
     * `Activity.getPreferences` opens a file tied to that activity's class, so saving and loading
     * only match when both are given the same activity class. A field keeps its default unless its
     * key is present.
     */
    static public void loadUserProfile(Activity act) {
        SharedPreferences options = act.getPreferences(Context.MODE_PRIVATE);
        if(options.contains(HASPROFILE)) {
            hasProfile = options.getBoolean(HASPROFILE, false);
            // An explicit false flag stops loading. If the flag key is absent, loading still
            // continues and reads any other keys that are present.
            if(!hasProfile) {
                return;
            }
        }
        if(options.contains(USERID)) {
            id = options.getString(USERID, null);
        }
        if(options.contains(USERNAME)) {
            userName = options.getString(USERNAME, act.getString(R.string.defaultName));
        }
        if(options.contains(USEROUTID)) {
            userID = options.getString(USEROUTID, null);
        }
        if(options.contains(USERSEX)) {
            userSex = options.getString(USERSEX, null);
        }
        if(options.contains(USERAGE)) {
            userAge = options.getString(USERAGE, null);
        }
        if(options.contains(USERPLACE)) {
            userPlace = options.getString(USERPLACE, null);
        }
        if(options.contains(USERTEXT)) {
            userText = options.getString(USERTEXT, null);
        }
    }

    /**
     * Replaces every static profile field, `id` included, with the values from `profile`.
     */
    public static void setProfile(Profile profile) {
        Preferences.id = profile.getId();
        Preferences.userID = profile.getProfileID();
        Preferences.userName = profile.getName();
        Preferences.userSex = profile.getSex();
        Preferences.userAge = profile.getAge();
        Preferences.userPlace = profile.getPlace();
        Preferences.userText = profile.getProfile();
    }

    /**
     * A null activity does nothing and leaves `hasProfile` unchanged.
     */
    public static void saveUserProfile(Activity act) {
        if(act == null) {
            return;
        }
        SharedPreferences.Editor editor = act.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString(USERID, id);
        editor.putString(USERNAME, userName);
        editor.putString(USEROUTID, userID);
        editor.putString(USERSEX, userSex);
        editor.putString(USERAGE, userAge);
        editor.putString(USERPLACE, userPlace);
        editor.putString(USERTEXT, userText);
        hasProfile = true;
        editor.putBoolean(HASPROFILE, hasProfile);
        // `commit` writes synchronously on the calling thread, so the data is stored when this
        // method returns.
        editor.commit();
    }

    /**
     * Argument order matches `Profile`'s seven-argument constructor: id, name, outside id, sex,
     * age, place, text.
     */
    public static Profile getProfile() {
        return new Profile(id, userName, userID, userSex, userAge, userPlace, userText);
    }
}
