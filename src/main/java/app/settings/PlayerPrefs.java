/*
 * Reads and writes playback state in the app's default SharedPreferences: last-played selection,
 * source, token and an equalizer-enabled flag. Getters read through preferences, while setters
 * share one editor kept for the object's life and end with apply(). Writes are therefore
 * asynchronous but visible to later reads in the same process.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerPrefs {

    private final String lastPlayedKey="6UtlsWuS2o";
    private final String sourceKey="FLs5LRljO0";
    private final String tokenKey="Dr72LcrOmi";
    private final String enabledKey="6UtlsWu32o";
    public static final Boolean DEFAULT_ENABLED=true;

    public final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    /**
     * Lint is silenced because the editor is created here while each setter commits its own change
     * with apply().
     */
    @SuppressLint("CommitPrefEdits")
    public PlayerPrefs(Context context) {
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
    }
    public String getToken() {
        // Token reads null when unset, while source and last played default to the empty string.
        return preferences.getString(tokenKey,null);
    }
    public String getSource() {
        return preferences.getString(sourceKey,"");
    }


    public void setLastPlayed(String cursorSelection){
        editor.putString(lastPlayedKey,cursorSelection).apply();
    }
    public String getLastPlayed(){
        return preferences.getString(lastPlayedKey,"");
    }


    public void setToken(String token){
        editor.putString(tokenKey,token).apply();
    }
    public void setSource(String source){
        editor.putString(sourceKey,source).apply();
    }
    public boolean isEqualizerEnabled(){
        // Reads false if the flag was never written.
        return preferences.getBoolean(enabledKey,false);
    }
    public void setEqualizerEnabled(boolean enabled){
        editor.putBoolean(enabledKey,enabled).apply();
    }
}
