/*
 * Static front for one NdStringsLoader tied to this class. getString reads a message by key. The
 * package-private format helpers pass one to four values, or an array, to the loader's format.
 */
package com.quarilix.rmaserver.handlers.i18n;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
   /**
    * Created once when the class loads and shared by every call.
    */
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

   public static String getString(String messageCode) {
      return loader.get(messageCode);
   }

   static String formatWithArgs(String keyName, Object[] values) {
      return loader.format(keyName, values);
   }

   static String formatWithArg(String keyName, Object val) {
      return loader.format(keyName, val);
   }

   static String formatWithTwoArgs(String keyName, Object val1, Object val2) {
      return loader.format(keyName, val1, val2);
   }

   static String formatWithThreeArgs(String keyName, Object val1, Object val2, Object val3) {
      return loader.format(keyName, val1, val2, val3);
   }

   static String formatWithFourArgs(String keyName, Object val1, Object val2, Object val3, Object val4) {
      return loader.format(keyName, val1, val2, val3, val4);
   }
}
