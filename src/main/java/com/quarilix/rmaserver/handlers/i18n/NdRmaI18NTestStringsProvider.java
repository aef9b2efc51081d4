/*
 * Static pass-throughs that let a caller set the thread locale and read a message through
 * NdStrings.
 */
package com.quarilix.rmaserver.handlers.i18n;

import com.quarilix.system.NdThreadLocalLocale;

import java.util.Locale;

public class NdRmaI18NTestStringsProvider {
   public static String get(String propertyName) {
      return NdStrings.getString(propertyName);
   }

   public static void setThreadLocale(Locale locale) {
      NdThreadLocalLocale.setLocale(locale);
   }
}
