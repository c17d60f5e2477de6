/*
 * Static helpers that read and write int and string values in one private SharedPreferences file
 * named PEOPLE_PREFERENCES for the given Context. The getters return the supplied default when a
 * key is absent.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	
	
	public static SharedPreferences.Editor getEditor(Context mContext){
		return PreferenceStore.getPreferences(mContext).edit();
	}
	
	public static SharedPreferences getPreferences(Context mContext){
		return mContext.getSharedPreferences("PEOPLE_PREFERENCES", Context.MODE_PRIVATE);
		
	}
	
	public static int getInt(Context mContext,String Key, int DefaultValue)
	{
		return PreferenceStore.getPreferences(mContext).getInt(Key, DefaultValue);
	}
	
	public static String getString(Context mContext,String Key, String DefaultValue)
	{
		return PreferenceStore.getPreferences(mContext).getString(Key, DefaultValue);
	}
	
	public static void putInt(Context mContext,String key, int Value)
	{
		// commit writes synchronously and blocks until the value is saved; each put opens its own
		// editor, so two puts are two separate writes.
		PreferenceStore.getEditor(mContext).putInt(key, Value).commit();
	}
	
	public static void putString(Context mContext,String key, String Value)
	{
		PreferenceStore.getEditor(mContext).putString(key, Value).commit();
	}


}
