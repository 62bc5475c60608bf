/*
 * Keeps the first-launch flag in a private SharedPreferences file through one lazily created
 * instance. Each call reopens that file from the Context it is given.
 */
package brinovan.hdscreenrecorder.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    private final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    private final String SHARED_PREF = "SHARED_PREF";

    private static SharedPrefUtils sharedPrefUtils;
    private SharedPrefUtils(){ }
    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static SharedPrefUtils getInstance(){
        if(sharedPrefUtils == null) {
            sharedPrefUtils = new SharedPrefUtils();
        }

        return sharedPrefUtils;
    }

    private SharedPreferences getSharedPref(Context context) {
       return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }

    public void setFirstLaunch(Context context, boolean isFirst) {
        SharedPreferences sharedPref = getSharedPref(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(IS_FIRST_LAUNCH, isFirst);
        // apply updates the in-memory value at once and writes to disk in the background,
        // returning no result.
        editor.apply();
    }

    public boolean isFirstLaunch(Context context) {
        // Returns true until setFirstLaunch has stored a value.
        return getSharedPref(context).getBoolean(IS_FIRST_LAUNCH, true);
    }
}
