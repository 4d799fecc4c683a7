/*
 * Builds a Context whose resources use the app's chosen language, limited to English or Arabic.
 * getLocale maps the stored language to a Locale. wrapContext then applies that locale to the
 * process default, the configuration and a new configuration context before wrapping the result.
 */
package com.meltatec.teflylife.base

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

class LocaleContextWrapper(context: Context) :
    ContextWrapper(context) {
    companion object {
        /**
         * Any language starting with "en", such as "en-US", gives English; every other value,
         * including null or "fr", gives Arabic.
         */
        fun getLocale(context: Context): Locale {
            val language = LanguageHelper.getLanguage(context)
            val locale = Locale("ar")

            return if (language != null) {
                if (language.startsWith("en")) {
                    Locale("en") // en
                } else {
                    Locale("ar") // ar
                }
            } else {
                locale
            }
        }

        fun wrap(c: Context): ContextWrapper = wrapContext(c)

        fun wrapContext(c: Context): ContextWrapper {
            var context = c
            val resources = context.resources
            val configuration = resources.configuration
            val locale = getLocale(context)
            // Changes the process-wide default locale, which also affects formatting elsewhere in
            // the app.
            Locale.setDefault(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale)
                // Sets the layout direction from the locale, so Arabic switches layouts to
                // right-to-left.
                configuration.setLayoutDirection(locale)
            } else {
                configuration.locale = locale
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(configuration)
            }
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            return LocaleContextWrapper(context)
        }
    }
}
