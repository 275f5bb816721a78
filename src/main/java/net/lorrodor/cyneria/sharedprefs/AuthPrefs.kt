/*
 * Stores a login flag and a token in one private preferences file, reopened through getPrefs on
 * each call; clear wipes both at once.
 */
package net.lorrodor.cyneria.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object AuthPrefs {
    private const val PREF_NAME = "auth_prefs"
    private const val KEY_AUTH = "is_authenticated"
    private const val KEY_TOKEN = "token"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun isAuthenticated(context: Context): Boolean {
        // Defaults to false when the flag was never written, and again after clear.
        return getPrefs(context).getBoolean(KEY_AUTH, false)
    }

    fun setAuthenticated(context: Context, value: Boolean) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following read already sees the new value.
        getPrefs(context).edit().putBoolean(KEY_AUTH, value).apply()
    }

    fun saveToken(context: Context, token: String) {
        Log.d("AuthPrefs", "Saving token")
        getPrefs(context).edit().putString(KEY_TOKEN, token).apply()
    }

    fun getToken(context: Context): String? {
        val token = getPrefs(context).getString(KEY_TOKEN, null)
        Log.d("AuthPrefs", "Retrieved token")
        return token
    }

    fun clear(context: Context) {
        getPrefs(context).edit().clear().apply()
    }
}
