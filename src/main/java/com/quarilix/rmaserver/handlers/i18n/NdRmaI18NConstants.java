/*
 * String constants for i18n XML response element and attribute names, the two strings bundle base
 * names and a resource-package setting.
 */
package com.quarilix.rmaserver.handlers.i18n;

public interface NdRmaI18NConstants {
   String I18N_KEYS = "i18nKeys";
   String LOCALIZED_STRING = "localizedstring";
   String KEY_ATTRIBUTE = "key";
   String NDSTRINGS_FILE = "NdStrings";
   String STRINGS_FILE = "strings";
   String RESOURCE_PACKAGE = "com.quarilix.rmaserver.i18n";
   String INIT_PARAM_I18N_RESOURCE_PACKAGE = "i18nResourcePackage";
}
