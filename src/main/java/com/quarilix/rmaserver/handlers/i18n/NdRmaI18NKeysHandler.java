/*
 * Answers an i18n keys request with an XML list of localized strings. execute takes its key set
 * from a properties bundle read for Locale.US and fetches each value through NdStrings.
 * appendDateSymbols then adds month and weekday names for the thread's locale. The filled element
 * becomes the action's response data. A missing bundle is reported through the action's response
 * exceptions rather than thrown.
 */
package com.quarilix.rmaserver.handlers.i18n;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.text.DateFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdRmaI18NKeysHandler extends NdAbstractActionHandler implements NdRmaI18NConstants {
   /**
    * Both the success and failure paths end by returning the action's response document, so
    * callers always get a document and must check the response exceptions.
    */
   @Override
   public Document execute(NdActionRequest ndRequest) throws NdRmaServerException {
      NdAction action = ndRequest.getAction();
      String responseStatus = "success";
      Document document = null;
      Object responseExceptions = null;
      String stringsFileName = "strings";
      // Strips the simple class name to leave the package, so the bundle sits beside this class.
      // For example, com.quarilix.rmaserver.handlers.i18n.NdRmaI18NKeysHandler becomes
      // com.quarilix.rmaserver.handlers.i18n.
      String clsName = this.getClass().getName();
      clsName = clsName.substring(0, clsName.lastIndexOf("."));

      try {
         // With .NET support enabled, the NdStrings bundle replaces the default strings bundle;
         // the chosen name also appears in the error message below.
         if(NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
            stringsFileName = "NdStrings";
         }

         // The US bundle only decides which keys are listed; the text for each key comes from
         // NdStrings.
         ResourceBundle bundle = ResourceBundle.getBundle(clsName + "." + stringsFileName, Locale.US);
         document = NdXMLParserFactory.getNewInstanceDOMDocument();
         Element rootElem = document.createElement("i18nKeys");
         Enumeration keys = bundle.getKeys();

         while(keys.hasMoreElements()) {
            Element keyValElem = document.createElement("localizedstring");
            String key = (String)keys.nextElement();
            keyValElem.setAttribute("key", key);
            NdXPathUtils.setNodeValue(keyValElem, NdStrings.getString(key));
            rootElem.appendChild(keyValElem);
         }

         // Date names go after all bundle keys, in the same localizedstring key/value form.
         this.appendDateSymbols(document, rootElem);
         action.setResponseData(rootElem);
         action.setResponseStatus(responseStatus);
      } catch (MissingResourceException e) {
         // The status stays unset on this path, and the wrapped exception keeps the
         // MissingResourceException as its cause.
         responseExceptions = new Exception[]{new NdRmaServerException("Unable To Find File" + stringsFileName + ".properties", e)};
         action.setResponseExceptions((Exception[])responseExceptions);
      }

      return action.getDocumentForResponse();
   }

   /**
    * Adds month1 to month13 and shortMonth1 to shortMonth13 from the thread locale's
    * DateFormatSymbols. Java's Gregorian month arrays have 13 entries with the last one empty, so
    * month13 holds an empty string.
    */
   private void appendDateSymbols(Document doc, Element dataElem) {
      DateFormatSymbols syms = new DateFormatSymbols(NdThreadLocalLocale.getLocale());
      String[] months = syms.getMonths();
      String[] days = syms.getWeekdays();
      String[] shortMonths = syms.getShortMonths();
      String[] shortDays = syms.getShortWeekdays();

      int i;
      Element kvElem;
      for(i = 0; i < months.length; ++i) {
         kvElem = doc.createElement("localizedstring");
         kvElem.setAttribute("key", "month" + (i + 1));
         NdXPathUtils.setNodeValue(kvElem, months[i]);
         dataElem.appendChild(kvElem);
         kvElem = doc.createElement("localizedstring");
         kvElem.setAttribute("key", "shortMonth" + (i + 1));
         NdXPathUtils.setNodeValue(kvElem, shortMonths[i]);
         dataElem.appendChild(kvElem);
      }

      // weekday arrays are indexed by Calendar day constants, index 0 is unused
      for(i = 1; i < days.length; ++i) {
         // Index 1 is Calendar.SUNDAY, so weekday1 is Sunday and weekday7 is Saturday.
         kvElem = doc.createElement("localizedstring");
         kvElem.setAttribute("key", "weekday" + i);
         NdXPathUtils.setNodeValue(kvElem, days[i]);
         dataElem.appendChild(kvElem);
         kvElem = doc.createElement("localizedstring");
         kvElem.setAttribute("key", "shortWeekday" + i);
         NdXPathUtils.setNodeValue(kvElem, shortDays[i]);
         dataElem.appendChild(kvElem);
      }

   }
}
