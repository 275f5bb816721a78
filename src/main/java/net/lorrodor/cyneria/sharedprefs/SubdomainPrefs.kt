/*
 * Persists one optional subdomain string in its own private preferences file, and SubdomainColors
 * reads it to pick a palette.
 */
package net.lorrodor.cyneria.sharedprefs

import android.content.Context
import android.content.SharedPreferences

object SubdomainPrefs {
    private const val PREF_NAME = "subdomain_prefs"
    private const val KEY_SUBDOMAIN = "subdomain"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveSubdomain(context: Context, subdomain: String?) {
        // A null argument removes the key rather than storing null, so getSubdomain then returns
        // null as if nothing had been saved.
        getPrefs(context).edit().apply {
            if (subdomain != null) {
                putString(KEY_SUBDOMAIN, subdomain)
            } else {
                remove(KEY_SUBDOMAIN)
            }
        }.apply()
    }

    fun getSubdomain(context: Context): String? {
        return getPrefs(context).getString(KEY_SUBDOMAIN, null)
    }

    fun clear(context: Context) {
        getPrefs(context).edit().clear().apply()
    }
}
