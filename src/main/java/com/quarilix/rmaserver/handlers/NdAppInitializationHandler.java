/*
 * Initializes a client session of the rule-management web application and answers with an XML
 * "preferences" element describing that session. On the first call of a standard session it
 * creates and stores the session, sets locale and time zone from the request or an override
 * configuration, and copies the global UI preferences into the session properties through
 * initSessionProperties. Later calls only refresh the locale, re-check authorization and
 * application-context setup, and rebuild the preferences element. For an RMAX session the
 * preferences element is built from the RMAX link's store and nothing is created. A session-level
 * Vector records preference names whose session value must be reported in place of the stored
 * value; it is filled during initialization and removed once the next preferences element has been
 * built.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.engines.rules.NdRuntimeException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionFactory;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaConfig;
import com.quarilix.rmaserver.common.NdRmaConfigLoader;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminUserPageHandler;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.preferences.NdUIPreference;
import com.quarilix.rmaserver.preferences.NdUIPreferencesStore;
import com.quarilix.rmaserver.preferences.NdUIPreferencesStoreFactory;
import com.quarilix.rmaserver.preferences.NdUIPreferncesStoreException;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.system.NdSemaphore;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdJavaUtil;
import com.quarilix.util.NdNameValuePair;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.web.NdHttpServletContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action handler for the initialization request; subclasses can change the application title,
 * client locale, client time zone and extra startup steps through the protected methods.
 */
public class NdAppInitializationHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants 
{
	/**
	 * Session-property key holding the Vector of overridden preference names;
	 * getOverriddenProperties creates it on demand and clearOverriddenProperty removes it.
	 */
	private static final String overriddenSessionKey = "overrriden";
	/**
	 * First part of CACHED_FILE_KEY, followed by the user locale and the build number, e.g.
	 * "browserCacheKey" + "de_DE" + the buildNumber init parameter.
	 */
	private static final String browserCacheKeyPrefix = "browserCacheKey";
	/**
	 * System property whose presence enables the daily initialization log; in
	 * initializeSessionProperties a value other than "design" marks a BKM-host session.
	 */
	private static final String dmpEnvProperty = "DMP_ENV";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
	 */
	private static final long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;
	/**
	 * Static, so it is shared by all handler instances; -1 makes the first daily check pass
	 * because -1 + 86,400,000 is far below the current time.
	 */
	private static long lastInitLogTime = -1L;

	private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());

	/**
	 * Hook for subclasses; called only from the standard-session path and only when the status is
	 * "success", after the daily log.
	 */
	protected void executeAdditionalStartupActions(NdActionRequest request) throws NdRMAException { }

	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException 
	{
		// RMAX sessions never create or initialize a session here; all other requests go through
		// the full initialization path.
		if (request.isRmaxSession())
			return executeRmaxSessionRequest(request);
		else
			return executeStandardSessionRequest(request);
	}

	/**
	 * Reads the existing session's properties and the RMAX link's preferences store to build the
	 * response; any exception is recorded on the action and the response status is then left
	 * unset.
	 */
	private Document executeRmaxSessionRequest(NdActionRequest request) throws NdRmaServerException 
	{
		String status = "nop";
		NdAction action = request.getAction();
		try
		{
			// retrieve the collection of preferences
			action.setResponseData(
					buildPreferencesElement(request, getRmaSession(request).getSessionProperties(), request.getRmaxSessionLink().getRmaPreferencesStore(), request.getServletContext(), request.getOverrideConfiguration())
			);

			// Runs only after the preferences element was set, so a failed build skips the daily
			// log.
			logInitializedOncePerDay(request);

			status = "success"; // final status
			action.setResponseStatus(status);
		}
		catch (Exception e)
		{
			// Catches every exception type, so this path returns a response document even when a
			// preference or session lookup fails.
			action.setResponseExceptions(new Exception[] { e } );
		}

		return action.getDocumentForResponse();
	}

	/**
	 * Creates the session when the request has none, then applies the checks that run on every
	 * call and builds the preferences response; the status is "success" for a new session or for a
	 * session without a configured project location, otherwise "nop".
	 */
	private Document executeStandardSessionRequest(NdActionRequest request) throws NdRmaServerException 
	{
		NdRmaSession rmaSession = getRmaSession(request);

		NdAction action = request.getAction();

		try
		{
			String status = "nop";
			// No session on the request means this is the first initialization call for the
			// client.
			if (rmaSession == null)
			{ 
				if (NdDMPUtil.isDebugEnabled())
					System.out.println("NdAppInitializationHandler called for NULL session.");

				//initialize application scope variables
				NdHttpServletContext servletContext = request.getServletContext();
				// Locking the shared servlet context lets only one concurrent first request create
				// each mutex, so all sessions of the context use the same two semaphores.
				synchronized(servletContext)
				{
					NdSemaphore lock = (NdSemaphore) servletContext.getAttribute("com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex");
					if (lock == null)
					{
						lock = new NdSemaphore(1);
						servletContext.setAttribute("com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex", lock);
					}
					lock = (NdSemaphore) servletContext.getAttribute("com.quarilix.rmaserver.resources.uploadProjectsMutex");
					if (lock == null)
					{
						lock = new NdSemaphore(1);
						servletContext.setAttribute("com.quarilix.rmaserver.resources.uploadProjectsMutex", lock);
					}
				}

				// The same class-loading context is used to load the configuration below and is
				// then stored on the session.
				NdClassLoadingContext classLoadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, new NdDefaultClassLoadingContext());

				// Loads the configuration from the rmaConfigLocation init parameter before the
				// session is created; a load failure ends the call here.
				_getRmaConfig(servletContext, classLoadingContext);
				
				rmaSession = NdRmaSessionFactory.createSession();
				rmaSession.openView(NdRmaViewFactory.createView(rmaSession));
				
				// Recovery state is captured after the view is opened, so it includes the view.
				rmaSession.captureRecoveryState();
				rmaSession.setGlobalClassLoadingContext(classLoadingContext);

				// The session is stored on the request before the APPLICATION_TYPE check, so if
				// that check fails, the next call takes the existing-session branch.
				setRmaSession(request, rmaSession);

				if (NdDMPUtil.isRunningInDMP())
				{
					// Sets the LCM flag from the deployment platform early; initSessionProperties
					// sets it again in DMP when the preferences are copied.
					rmaSession.getSessionProperties().setLCMEnabled(NdDMPUtil.isLCMEnabledInDMP());
				}

				//set the application locale
				Locale clientLocale = getClientLocale(request);
				rmaSession.getSessionProperties().setUserLocale(clientLocale);
				// The locale is kept both on the session and on the current thread, which other
				// code reading the thread-local locale relies on.
				NdThreadLocalLocale.setLocale(clientLocale);

				//set the time zone information
				TimeZone clientTimezone = getClientTimezone(request);
				rmaSession.getSessionProperties().setUserTimeZone(clientTimezone);
				// Same split as the locale: the session keeps the time zone and the thread-local
				// copy serves the current thread.
				ThreadTimeZone.setTimeZone(clientTimezone);

				String applicationType = action.getRequestParameter("APPLICATION_TYPE");
				if (applicationType == null)
				{ 
					// A missing APPLICATION_TYPE request parameter fails initialization; any other
					// value, including an empty string, is accepted.
					throw new NdRmaServerException(NdStrings.getString("ApplicationTypeNotSpecified"));
				}
				rmaSession.getSessionProperties().setApplicationType(applicationType);

				rmaSession.getSessionProperties().setMaxInactiveTimeOutInterval(request.getMaxInactiveInterval());

				// Only a newly created session gets "success" here; an existing session can reach
				// it only through the project-location check below.
				status = "success"; // final status
			}
			else
			{
				if (NdDMPUtil.isDebugEnabled())
					System.out.println("NdAppInitializationHandler called for existing session.");
			}

			Locale localeInSession = rmaSession.getSessionProperties().getUserLocale();
			Locale clientLocale = getClientLocale(request);

			// Only a real change between two known locales triggers an update; a null on either
			// side keeps the session locale.
			if (localeInSession != null && clientLocale != null && (!localeInSession.equals(clientLocale)))
			{ 
				// i.e. if HTTP client's locale has been changed:
				// re-apply locale into NdRmaSession properties
				// and update NdThreadLocalLocale
				rmaSession.getSessionProperties().setUserLocale(clientLocale);
				NdThreadLocalLocale.setLocale(clientLocale);
			}

			// check if we have to set the session properties
			NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
			// initSessionProperties sets the initialized flag as its last step, so an exception
			// part way through leaves it unset and the copy is tried again on the next call.
			if (!sessionProperties.isInitialized())
			{ 
				initializeSessionProperties(request);
			}

			// outside DMP, DaaS sessions run without authorization
			if (!NdDMPUtil.isRunningInDMP() && rmaSession.getSessionProperties().isDaaSEnabled())
			{
				// This override runs after the preferences were applied, so it wins over
				// ENABLE_AUTHORIZATION for DaaS sessions outside DMP.
				sessionProperties.setAuthorizationEnabled(false);
			}

			if (NdDMPUtil.isRunningInDMP())
			{
				NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
				// A DMP context without a user name turns authorization off; a missing DMP context
				// leaves the flag unchanged.
				if ((dmpContext != null) && (dmpContext.getUserName() == null))
					sessionProperties.setAuthorizationEnabled(false);

				try
				{
					// When installDB reports no database, authorization is turned off; an
					// NdRuntimeException is recorded on the action but the request goes on and the
					// preferences are still returned.
					boolean dbNeeded = NdRmaAdminUserPageHandler.installDB();
					if (!dbNeeded)
					{
						sessionProperties.setAuthorizationEnabled(false);
					}
				}
				catch(NdRuntimeException ex)
				{
					action.setResponseExceptions(new Exception[] {ex});
				}
			}
			else
			{
				// the application context is needed by LCM and by (external) authorization
				if (sessionProperties.isLCMEnabled() || sessionProperties.isAuthorizationEnabled() || sessionProperties.isExternalAuthenticationEnabled())
				{
					// The application context is not initialized when .NET support is enabled,
					// even if LCM or authorization needs it.
					if (!NdDotNETLib.isDotNETSupportEnabled())
					{
						NdApplicationContextProvider.initializeContext();
					}
				}
			}

			// if no location is configured yet for the project, set status to "success"
			if (!NdRmaServiceSupport.isValueSignificant(sessionProperties.getProjectLocationAsString()))
			{ 
				// An existing session also reports "success" while its project location is not
				// significant, e.g. not yet set.
				status = "success";
			}

			// retrieve the collection of preferences
			NdHttpServletContext servletContext = request.getServletContext();
			// The standard path reads the context-wide preferences store, while the RMAX path
			// reads the store of the RMAX link.
			action.setResponseData(
					buildPreferencesElement(request, sessionProperties, getPreferencesStore(servletContext), servletContext, request.getOverrideConfiguration())
			);

			if (status == "success")
			{
				// The daily log and the subclass hook run only for a successful status, so a
				// session with a configured location that calls again does neither.
				logInitializedOncePerDay(request);
				executeAdditionalStartupActions(request);
			}
			action.setResponseStatus(status);
		}
		catch (NdUIPreferncesStoreException e)
		{
			// Both handled exception types are recorded on the action, and the response document
			// is still returned without a status.
			action.setResponseExceptions(new Exception[] { e } );
		}
		catch (NdRMAException e)
		{
			action.setResponseExceptions(new Exception[] { e } );
		}

		return action.getDocumentForResponse();
	}

	/**
	 * Writes to the servlet-context log and, if present, to the class logger, so the message shows
	 * up in both places.
	 */
	private void logMessage(NdActionRequest request, String msg)
	{
		request.getServletContext().log(msg);
		if (logger != null)
			logger.info(msg);
	}

	private void logInitializedOncePerDay(NdActionRequest request)
	{
		// Logs at most once per 24 hours per JVM; e.g. with a last log at time t, nothing is
		// logged again before t + 86,400,000 ms.
		if (lastInitLogTime + ONE_DAY_MILLIS > System.currentTimeMillis())
			return;
		// The timestamp is updated before the environment check, so with no environment property
		// the day passes without any message.
		lastInitLogTime = System.currentTimeMillis();

		String env = NdSystemProperties.getSystemProperty(dmpEnvProperty);
		String unknownString = NdStrings.getString("Unknown");
		String build = unknownString;

		if (env != null)
		{
			// The application name comes from the component descriptor of the current DMP
			// component id.
			String appName = NdRmaRESTSupport.loadComponentDescriptor(NdDMPUtil.getComponentId()).getName();

			NdProductInfo prodInfo = new NdProductInfo("NdDevelopment");
			String buildNo = prodInfo.getBuildNumber();
			// A missing build number keeps the localized "Unknown" text in the message.
			if (buildNo != null)
				build = buildNo;

			logMessage(request, NdStrings.formatWithThree("ApplicationInitializedMsg", appName, build, env));
		}
	}

	/**
	 * Default returns null; initSessionProperties then takes APPLICATION_TITLE from the
	 * preferences, while a non-null value wins and is marked as overridden.
	 */
	protected String getApplicationTitle(NdActionRequest request) 
	{
		return null;
	}

	/**** locale handling ****/
	protected Locale getClientLocale(NdActionRequest request) throws NdRmaServerException 
	{
		Locale locale = request.getLocale();
		String clientLocale;
		// The override configuration's locale takes precedence over the request parameter; an
		// unparseable value from either keeps the request locale.
		if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getLocale() != null)
			clientLocale = request.getOverrideConfiguration().getLocale();
		else
			clientLocale = request.getAction().getRequestParameter("clientLocale");
		if (parseLocale(clientLocale) != null)
		{
			locale = parseLocale(clientLocale);
		}

		// Without this property the parsed or request locale is returned as is, without checking
		// the supported list.
		boolean useExactLocale = NdSystemProperties.getBooleanSystemProperty("nd.useExactLocaleForStrings");
		if (!useExactLocale)
		{
			return locale;
		}

		Vector supportedLanguages = (Vector) getInitParameter("supportedLocales");
		// Supported entries are compared as "language_COUNTRY" strings, e.g. "de_DE"; a
		// language-only locale gives a key like "de_".
		if (!supportedLanguages.contains(locale.getLanguage() + "_" + locale.getCountry()))
		{ // i.e. the incoming locale is not one of the supported locales
			// => try to get a suitable locale from supportedLanguages based on the incoming language code
			Locale matchingLocale = null;
			for (int i = 0; i < supportedLanguages.size(); i++)
			{
				String tmpLocale = (String) supportedLanguages.elementAt(i);
				// A position of 0 means the entry starts with the language code, e.g. "de" matches
				// "de_DE" and "de_CH", and the first of these in list order is taken.
				if (tmpLocale.indexOf(locale.getLanguage()) == 0)
				{
					matchingLocale = parseLocale(tmpLocale);  // a kind of upscaling on languageCode level
					String msg = 
						((locale != null) ? locale.getDisplayName() : "") + "," +
						((matchingLocale != null) ? matchingLocale.getDisplayName() : "");
					locale = matchingLocale; // take the first matching definition
					// The substitution is reported to the client as a response exception whose
					// message holds the display names of the requested and chosen locales.
					request.getAction().addResponseException(new Exception(msg), "ERR_0X05_002");
					break;
				}
			}
			if (matchingLocale == null)
			{ // fall back to the first locale configured in the <supportedLocales> init param
				Locale alternativeLocale = 
					parseLocale((String) supportedLanguages.elementAt(0));
				String msg = 
					locale.getDisplayName() + "," + alternativeLocale.getDisplayName();
				locale = alternativeLocale;
				request.getAction().addResponseException(new Exception(msg), "ERR_0X05_002");
			}
		}
		return locale;
	}

	/**
	 * Uses the override configuration's time zone id first, then the clientTimeZone parameter, and
	 * keeps the system default time zone when neither gives a non-blank id.
	 */
	protected TimeZone getClientTimezone(NdActionRequest request) throws NdRmaServerException 
	{
		TimeZone clientTimeZone = NdCalendar.safeTimeZoneGetDefault();
		String clientTimeZoneID = null;  
		if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getTimeZone() != null)
			clientTimeZoneID = request.getOverrideConfiguration().getTimeZone();
		else
			clientTimeZoneID = request.getAction().getRequestParameter("clientTimeZone");
		if (clientTimeZoneID != null && !"".equals(clientTimeZoneID.trim()))
		{ 
			// otherwise clientTimeZone keeps the default system timezone
			clientTimeZone = NdCalendar.getTimeZone(clientTimeZoneID);
		}
		return clientTimeZone;
	}

	/**
	 * Uses the override configuration's referrer origin first and falls back to the one from the
	 * DMP utility; a null result means buildPreferencesElement adds no REFERRER_ORIGIN entry.
	 */
	private String resolveReferrerOrigin(NdRmaHttpConfiguration overrideConfiguration)
	{
		String referrerOrigin = null;
		if (overrideConfiguration != null)
			referrerOrigin = overrideConfiguration.getReferrerOrigin();
		
		if (referrerOrigin == null)
			referrerOrigin = NdDMPUtil.getReferrerOrigin();
		
		return referrerOrigin;
	}
	
	/**
	 * Turns "language_country" or a two-letter language code into a Locale, else null. Examples:
	 * "en_us" gives en_US, "de" gives de, "eng" and "" give null, and "en_US_POSIX" gives country
	 * "US_POSIX" because only the first underscore splits.
	 */
	private Locale parseLocale(String locale)
	{
		Locale result = null;
		if (locale != null && !"".equals(locale.trim()))
		{ 
			int locationSeparatorPos = locale.indexOf("_");
			if (locationSeparatorPos > -1)
			{ // i.e. string representation contains 2 parts (language & country code)
				String languageCode = locale.substring(0, locationSeparatorPos);
				String countryCode  = locale.substring(locationSeparatorPos + 1);
				// countryCode in UPPER-CASE so that the created Java-Locale matches
				// the literal locale keys
				result = new Locale(languageCode, countryCode.toUpperCase());
			}
			else if (locale.length() == 2)
			{ // i.e. string representation contains 1 part (language code)
				result = new Locale(locale, "");
			}
		}
		return result;
	}

	/**
	 * Builds a fresh "preferences" element: fixed session entries first, then RMAX extras,
	 * environment flags, the cache key, the stored global preferences and finally the overridden
	 * session values; the overridden-name list is removed afterwards. The session's time zone must
	 * be set, because its id is read directly.
	 */
	private Element buildPreferencesElement(NdActionRequest request, NdRmaSessionProperties sessionProperties, NdUIPreferencesStore preferencesStore, NdHttpServletContext servletContext, NdRmaHttpConfiguration overrideConfiguration) throws NdUIPreferncesStoreException, NdRMAException 
	{
		Document preferencesDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element result = preferencesDocument.createElement("preferences");

		// Add session-variables to the preferences element:

		// First the application type
		appendPreference(result, "APPLICATION_TYPE", sessionProperties.getApplicationType());

		// Add the user locale
		// (no localized string!)
		appendPreference(result, "USER_LOCALE", sessionProperties.getUserLocale());

		// Add the user time zone
		appendPreference(result, "USER_TIME_ZONE", sessionProperties.getUserTimeZone().getID());

		// Add the session max inactive interval
		appendPreference(result, "SESSION_MAX_INACTIVE_INTERVAL", sessionProperties.getMaxInactiveTimeOutInterval());

		// Read from the session properties, not from the request, so the flag reflects what the
		// session recorded.
		final boolean rmaxSession = sessionProperties.isRmaxSession();
		appendPreference(result, "IS_RMAX_SESSION", rmaxSession);

		// if we are in the RMAX context, get additional preferences here...
		if (rmaxSession)
		{
			// Extra name/value pairs supplied by the RMAX link for this session are appended as
			// ordinary preferences.
			ArrayList additPrefsForRmaSession = request.getRmaxSessionLink().getAdditionalPrefsForRmaSession(getRmaSession(request));
			if (NdJavaUtil.isCollectionSignificant(additPrefsForRmaSession))
			{
				for (int pos = 0, size = additPrefsForRmaSession.size(); pos < size; ++pos)
				{
					final NdNameValuePair pair = (NdNameValuePair) additPrefsForRmaSession.get(pos);
					appendPreference(result, pair.getName(), pair.getValue());
				}
			}
		}

		// Add the EFX environment flag
		appendPreference(result, "ENABLE_EFX_ENV", NdSystemProperties.getSystemProperty("DMP_ENV_EFX"));

		// Always add the DMP environment flag
		appendPreference(result, "IS_RUNNING_IN_DMP", NdDMPUtil.isRunningInDMP());

		// Add is ADM Enabled flag
		boolean isADMEnabled = false;
		// The ADM feature is asked for only when a DMP context exists; otherwise the flag is
		// false.
		if (NdDMPUtil.getDMPContext() != null)
		{
			NdDMComponentFeatureManager mgr = NdDMComponentFeatureManager.getInstance();
			isADMEnabled = mgr.isFeatureActive(NdComponentFeature.ADM);
		}
		appendPreference(result, "IS_ADM_ENABLED", isADMEnabled);
		
		// key of the cached file which holds all UI Strings for the client's locale
		String cachedFileKey = browserCacheKeyPrefix + sessionProperties.getUserLocale();
		//add 'build number', so that any change in string value for the already known locale also makes the Strings-file in the Browser-cache invalid
		String buildNumber = (String) getInitParameter("buildNumber");
		cachedFileKey = cachedFileKey + buildNumber;
		appendPreference(result, "CACHED_FILE_KEY", cachedFileKey);

		// Add the preferences which are editable in the UI
		NdUIPreference[] prefs = preferencesStore.getGlobalPreferences();
		for (int n = 0; n < prefs.length; n++) 
		{
			String name = prefs[n].getPreferenceName();
			// Overridden names are skipped here and added later with their session value, so each
			// such name appears once.
			if ( isOverriddenProperty(sessionProperties,name) )
				continue;

			Object value = prefs[n].getPreferenceValue();
			// These three preferences are never sent to the client.
			if (name.equals("CURRENT_IDE_USER_INFO") || 
					name.contentEquals("FILE_STORAGE_LOCATION") ||
					name.contentEquals("INDEX_STORAGE_LOCATION"))
			{
				continue;
			}

			// The session value wins because initSessionProperties can force versioning commands
			// on when LCM is enabled.
			if (name.equals("VERSIONING_COMMANDS"))
			{ // the session value is reported
				appendPreference(result, name, String.valueOf(sessionProperties.hasVersioningCommands()));
				continue;
			}

			// In DMP, initSessionProperties replaces the stored LCM value with the platform's
			// decision, so the session value is reported.
			if (name.equals("ENABLE_LCM") ) // the session value may differ from the stored one
			{ 
				appendPreference(result, name, String.valueOf(sessionProperties.isLCMEnabled()));
				continue;
			}

			appendPreference(result, name, value);
		}
		
		// Each overridden name, e.g. APPLICATION_TITLE or SESSION_SIGNIN_PAGE, is written with its
		// session-property value; appendPreference drops entries whose value is null.
		Vector overriddenProps = getOverriddenProperties(sessionProperties);
		for (int i=0; i < overriddenProps.size(); i++)
		{
			String prop = (String) overriddenProps.elementAt(i);
			appendPreference(result, prop, sessionProperties.getSessionProperty(prop));
		}
		
		// Removing the list makes later calls report the stored preferences again; the
		// isOverriddenProperty and getOverriddenProperties calls above recreate an empty list when
		// none exists.
		clearOverriddenProperty(sessionProperties);
		
		String referrerOriginToAppendToPrefs = resolveReferrerOrigin(overrideConfiguration);
		if (referrerOriginToAppendToPrefs != null)
			appendPreference(result, "REFERRER_ORIGIN", referrerOriginToAppendToPrefs);
		
		return result;
	}

	/**
	 * Adds a "preference" child whose name attribute holds the name and whose text holds
	 * value.toString(); a null name or null value adds nothing.
	 */
	private void appendPreference(Element preferencesElement, String preferenceName, Object preferenceValue) 
	{
		if (preferenceName != null && preferenceValue != null)
		{
			Document owner = preferencesElement.getOwnerDocument();
			Element preference = owner.createElement("preference");
			preference.setAttribute("name", preferenceName);
			NdXPathUtils.setNodeValue(preference, preferenceValue.toString());
			preferencesElement.appendChild(preference);
		}
	}

	/**
	 * Gathers init parameters and the application title into tmpProps, resolves the user name into
	 * the override configuration where needed, and then delegates to initSessionProperties.
	 */
	private void initializeSessionProperties(NdActionRequest request) throws NdUIPreferncesStoreException, NdRMAException 
	{
		NdRmaSessionProperties sessionProperties = getRmaSession(request).getSessionProperties();

		NdHttpServletContext servletContext = request.getServletContext();
		NdUIPreferencesStore preferencesStore = getPreferencesStore(servletContext);

		Properties tmpProps = new Properties();

		NdJavaUtil.addProperty(tmpProps, "applicationRoot", getInitParameter("applicationRoot"));
		NdJavaUtil.addProperty(tmpProps, "contextName", getInitParameter("contextName"));
		NdJavaUtil.addProperty(tmpProps, "sessionId", getInitParameter("sessionId"));
		NdJavaUtil.addProperty(tmpProps, "isSessionCookieLess", getInitParameter("isSessionCookieLess"));
		NdJavaUtil.addProperty(tmpProps, "APPLICATION_TITLE", getApplicationTitle(request));
		NdJavaUtil.addProperty(tmpProps, "isIEBrowser", getInitParameter("isIEBrowser"));
		NdJavaUtil.addProperty(tmpProps, "User-Agent", getInitParameter("User-Agent"));

		NdRmaHttpConfiguration overrideConfiguration = request.getOverrideConfiguration();
		// the user name is only looked up for an override configuration which has none yet
		boolean passOverHttpLogin = (overrideConfiguration == null || overrideConfiguration.getUserName() != null);
		if (!passOverHttpLogin)
		{
			if (NdDMPUtil.isRunningInDMP())
			{
				boolean fromBKM = false;

				// The ENABLE_BKM_HOST preference is applied to the session only later in
				// initSessionProperties, so this check sees the flag the session already had.
				if (sessionProperties.isBKMHostEnabled())
				{
					String sessionType = NdSystemProperties.getSystemProperty(dmpEnvProperty);
					// BKM-host mode counts only when the environment property is set and is not
					// "design"; in that mode the DMP user is not taken.
					if (sessionType != null && (!"design".equals(sessionType)))
					{
						fromBKM = true;
					}
				}

				// take the user from the DMP context
				if (!fromBKM)
				{
					NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
					String httpUserLogin = null;
					if(dmpContext != null)
					{
						httpUserLogin = dmpContext.getUserId();
						// A blank user id is ignored; otherwise the trimmed id becomes the
						// override configuration's user name.
						if ((httpUserLogin != null) && (!"".equals(httpUserLogin.trim())))
						{
							//set the user name
							overrideConfiguration.setUserName(httpUserLogin.trim());

							if (NdDMPUtil.isDebugEnabled())
							{
								System.out.println("Obtained user " + httpUserLogin + " from DMP context.");
							}
						}
					} //dmpContext != null
				} //!fromBKM
			} //NdDMPUtil.isRunningInDMP()
			else
			{
				//look for the DMP user name header
				String httpUserLogin = request.getHeader("X-DMP-Username");
				// Outside DMP the user comes from the X-DMP-Username request header, trimmed, and
				// blank values are ignored.
				if ((httpUserLogin != null) && (!"".equals(httpUserLogin.trim())))
				{
					//set the user name
					overrideConfiguration.setUserName(httpUserLogin.trim());

					if (NdDMPUtil.isDebugEnabled())
					{
						System.out.println("Obtained user " + httpUserLogin + " from request header.");
					}
				}
			}
		}

		initSessionProperties(request.getServletContext(), sessionProperties, preferencesStore, overrideConfiguration, tmpProps);
	}

	/**
	 * Copies init values from tmpProps and each known global preference into the session
	 * properties, then marks them initialized. A missing preference leaves the session value as it
	 * was. Boolean preferences are parsed with new Boolean(String), which is true only for "true"
	 * in any case, e.g. "yes" gives false; the Integer ones throw NumberFormatException for
	 * non-numeric text.
	 */
	public static void initSessionProperties(NdHttpServletContext servletContext, NdRmaSessionProperties sessionProperties, NdUIPreferencesStore preferencesStore, NdRmaHttpConfiguration overrideConfiguration, Properties tmpProps) throws NdRMAException 
	{
		// set at first the application context root
		sessionProperties.setApplicationContextRoot(tmpProps.getProperty("applicationRoot"));

		// set the application context root name
		sessionProperties.setApplicationContextName(tmpProps.getProperty("contextName"));

		// set the native session ID
		sessionProperties.setNativeSessionId(tmpProps.getProperty("sessionId"));

		// set flag telling us whether URL forwarding is needed or not
		sessionProperties.setUrlOverwriteRequired((Boolean) tmpProps.get("isSessionCookieLess"));

		// check which of the preferences were configured, and set the appropriate values

		// EditEachSubProjectSeparately = EDIT_PROJECTS_SEPARATELY
		NdUIPreference preference = preferencesStore.getGlobalPreference("EDIT_PROJECTS_SEPARATELY");
		if (preference != null) 
		{
			sessionProperties.setEditEachSubProjectSeparately(new Boolean((String)preference.getPreferenceValue()));
		}

		// UpdateWorkspaceCommand = UPDATE_WORKSPACE_COMMAND
		preference = preferencesStore.getGlobalPreference("UPDATE_WORKSPACE_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setUpdateWorkspaceCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// AllowMoveUpDown = ALLOW_MOVE_UP_DOWN
		preference = preferencesStore.getGlobalPreference("ALLOW_MOVE_UP_DOWN");
		if (preference != null) 
		{
			sessionProperties.setAllowMoveUpDown(new Boolean((String)preference.getPreferenceValue()));
		}

		// AllowTableSorting = ALLOW_TABLE_SORTING
		preference = preferencesStore.getGlobalPreference("ALLOW_TABLE_SORTING");
		if (preference != null) 
		{
			sessionProperties.setAllowTableSorting(new Boolean((String)preference.getPreferenceValue()));
		}

		// ExternalAuthenticationEnabled = EXTERNAL_AUTHENTICATION_ENABLED
		preference = preferencesStore.getGlobalPreference("EXTERNAL_AUTHENTICATION_ENABLED");
		if (preference != null) 
		{
			sessionProperties.setEnableExternalAuthentication(new Boolean((String)preference.getPreferenceValue()));
		}

		// ApplicationTitle = APPLICATION_TITLE
		String applicationTitle = tmpProps.getProperty("APPLICATION_TITLE");
		// A title given through tmpProps wins over the stored preference and is marked as
		// overridden, so the preferences response reports the session value.
		if (applicationTitle == null) 
		{
			preference = preferencesStore.getGlobalPreference("APPLICATION_TITLE");
			if (preference != null)    
			{
				applicationTitle = (String) preference.getPreferenceValue();
			}
		}
		else
		{
			addOverriddenProperty(sessionProperties, "APPLICATION_TITLE");
		}
		sessionProperties.setApplicationTitle(applicationTitle);

		// DeleteFileCommand = DELETE_FILE_COMMAND
		preference = preferencesStore.getGlobalPreference("DELETE_FILE_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setDeleteFileCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// ExcludedEntryPaths = EXCLUDED_ENTRY_PATHS
		preference = preferencesStore.getGlobalPreference("EXCLUDED_ENTRY_PATHS");
		if (preference != null) 
		{
			// This preference value must be a Vector, unlike the string-valued flags around it.
			sessionProperties.setExcludedEntryPaths((Vector)preference.getPreferenceValue());
		}

		// HelpCommand = HELP_COMMAND
		preference = preferencesStore.getGlobalPreference("HELP_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setHelpCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// IncludeSystemDirectories: value hardcoded
		sessionProperties.setIncludeSystemDirectories(false);

		// IncludeToc = INCLUDE_TOC
		preference = preferencesStore.getGlobalPreference("INCLUDE_TOC");
		if (preference != null) 
		{
			sessionProperties.setIncludeToc(new Boolean((String)preference.getPreferenceValue()));
		}

		// NewFileCommand = NEW_FILE_COMMAND
		preference = preferencesStore.getGlobalPreference("NEW_FILE_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setNewFileCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// AllowOverrideHttpConfiguration = ALLOW_OVERRIDE_HTTP_CONFIGURATION
		preference = preferencesStore.getGlobalPreference("ALLOW_OVERRIDE_HTTP_CONFIGURATION");
		if (preference != null) 
		{
			sessionProperties.setAllowOverrideHttpConfiguration(new Boolean((String)preference.getPreferenceValue()));
		}

		//AllowValidationWhenOpenInstance = VALIDATE_ON_LOAD
		preference = preferencesStore.getGlobalPreference("VALIDATE_ON_LOAD");
		if (preference != null) 
		{
			sessionProperties.setAllowValidationWhenOpenInstance(new Boolean((String)preference.getPreferenceValue()));
		}
		
		//Subinstance Versioning Operation Mode
		preference = preferencesStore.getGlobalPreference("SUBINSTANCE_VERSIONING_OPERATIONS_FROM_PARENT_MODE");
		if (preference != null) 
		{
			sessionProperties.setSubinstanceVersioningOperationsMode(new Integer((String)preference.getPreferenceValue()));
		}		

		// OpenInReadOnlyMode: value hardcoded
		boolean openInReadOnlyMode = true;
		sessionProperties.setOpenInReadOnlyMode(openInReadOnlyMode);

		// SaveAsCommand = SAVE_AS_COMMAND
		preference = preferencesStore.getGlobalPreference("SAVE_AS_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setSaveAsCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// SaveCommand = SAVE_COMMAND
		preference = preferencesStore.getGlobalPreference("SAVE_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setSaveCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// SHOW_ALL_INSTANCE_FILES = ShowAllInstanceFiles
		preference = preferencesStore.getGlobalPreference("SHOW_ALL_INSTANCE_FILES");
		if (preference != null) 
		{
			sessionProperties.setShowAllInstanceFiles(new Boolean((String)preference.getPreferenceValue()));
		}

		// ShowTemplateFiles = SHOW_TEMPLATE_FILES
		preference = preferencesStore.getGlobalPreference("SHOW_TEMPLATE_FILES");
		if (preference != null) 
		{
			sessionProperties.setShowTemplateFiles(new Boolean((String)preference.getPreferenceValue()));
		}

		// BKMHostEnabled
		preference = preferencesStore.getGlobalPreference("ENABLE_BKM_HOST");
		if (preference != null) 
		{
			sessionProperties.setBKMHostEnabled(new Boolean((String)preference.getPreferenceValue()));
			// Also copied into a system property, where other code in the same JVM can read it.
			NdSystemProperties.setSystemProperty("ENABLE_BKM_HOST", (String)preference.getPreferenceValue());
		}

		// SessionSigninPage = SESSION_SIGNIN_PAGE
		boolean passOverSignIn = (overrideConfiguration != null);
		if (passOverSignIn)
		{
			if (overrideConfiguration.getUserName() == null && NdDMPUtil.isRunningInDMP())
			{
				passOverSignIn = false;
			}
			if (passOverSignIn) 
			{
				sessionProperties.setSessionSignInPage(false);
				addOverriddenProperty(sessionProperties, "SESSION_SIGNIN_PAGE");
			}
		}

		if (!passOverSignIn)
		{
			preference = preferencesStore.getGlobalPreference("SESSION_SIGNIN_PAGE");
			if (preference != null) 
			{
				sessionProperties.setSessionSignInPage(new Boolean((String)preference.getPreferenceValue()));
			}
		}

		// SignOutCommand = SIGN_OUT_COMMAND
		preference = preferencesStore.getGlobalPreference("SIGN_OUT_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setSignOutCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// TocExpansionLevels = TOC_EXPANSION_LEVELS
		preference = preferencesStore.getGlobalPreference("TOC_EXPANSION_LEVELS");
		if (preference != null) 
		{
			sessionProperties.setTocExpansionLevels((String)preference.getPreferenceValue());
		}

		// TocWidth = TOC_WIDTH
		preference = preferencesStore.getGlobalPreference("TOC_WIDTH");
		if (preference != null) 
		{
			sessionProperties.setTocWidth((String)preference.getPreferenceValue());
		}

		// VersioningCommands = VERSIONING_COMMANDS
		preference = preferencesStore.getGlobalPreference("VERSIONING_COMMANDS");
		if (preference != null) 
		{
			sessionProperties.setVersioningCommands(new Boolean((String)preference.getPreferenceValue()));
		}

		// AllowUnitTesting = ALLOW_UNITTESTING
		preference = preferencesStore.getGlobalPreference("ALLOW_UNITTESTING");
		if (preference != null) 
		{
			sessionProperties.setUnitTestingAllowed(new Boolean((String)preference.getPreferenceValue()));
		}

		// SHOW_RESOURCES = ShowResources
		preference = preferencesStore.getGlobalPreference("SHOW_RESOURCES");
		if (preference != null) 
		{
			sessionProperties.setShowResources(new Boolean((String)preference.getPreferenceValue()));
		}

		// NewFilterCommand = NEW_FILTER_COMMAND
		preference = preferencesStore.getGlobalPreference("NEW_FILTER_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setNewFilterCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		// BusinessTermsManagement = BUSINESS_TERMS_MANAGEMENT
		preference = preferencesStore.getGlobalPreference("BUSINESS_TERMS_MANAGEMENT");
		if (preference != null) 
		{
			sessionProperties.setBusinessTermsManagement(new Boolean((String)preference.getPreferenceValue()));
		}

		// AppletObjectClassId = OBJECT_CLASS_ID
		preference = preferencesStore.getGlobalPreference("OBJECT_CLASS_ID");
		if (preference != null) 
		{
			sessionProperties.setAppletObjectClassId((String)preference.getPreferenceValue());
		}

		// AppletObjectCodebase = OBJECT_CODEBASE_IE ||
		// OBJECT_CODEBASE_CHROME || OBJECT_CODEBASE_NETSCAPE
		if (tmpProps.get("isIEBrowser") instanceof Boolean) 
		{
			preference = null;
			if (((Boolean) tmpProps.get("isIEBrowser")).booleanValue()) 
			{
				preference = preferencesStore.getGlobalPreference("OBJECT_CODEBASE_IE");
			} 
			else 
			{
				String agent = tmpProps.getProperty("User-Agent");
				if (agent != null) 
				{
					if (agent.indexOf("Chrome") > -1) 
					{
						preference = preferencesStore.getGlobalPreference("OBJECT_CODEBASE_CHROME");
					} 
					else 
					{
						preference = preferencesStore.getGlobalPreference("OBJECT_CODEBASE_NETSCAPE");
					}
				}
			}

			if (preference != null) {sessionProperties.setAppletObjectCodebase((String) preference.getPreferenceValue());}
		}


		// AppletObjectType = OBJECT_PARAM_TYPE
		preference = preferencesStore.getGlobalPreference("OBJECT_PARAM_TYPE");
		if (preference != null) 
		{
			sessionProperties.setAppletObjectType((String)preference.getPreferenceValue());
		}

		// AppletCharacterSet = OBJECT_PARAM_CHARSET
		preference = preferencesStore.getGlobalPreference("OBJECT_PARAM_CHARSET");
		if (preference != null) 
		{
			sessionProperties.setAppletCharacterSet((String)preference.getPreferenceValue());
		}

		// AppletPropertyNames = PROPERTY_NAME_TOKENS
		preference = preferencesStore.getGlobalPreference("PROPERTY_NAME_TOKENS");
		if (preference != null) 
		{
			sessionProperties.setAppletPropertyNames((String)preference.getPreferenceValue());
		}

		// FileStorageLocation = FILE_STORAGE_LOCATION
		preference = preferencesStore.getGlobalPreference("FILE_STORAGE_LOCATION");
		if (preference != null) 
		{
			sessionProperties.setFileStorageLocation((String)preference.getPreferenceValue());
		}

		// InMemoryIndexingEnabled = ENABLE_IN_MEMORY_INDEXING
		preference = preferencesStore.getGlobalPreference("ENABLE_IN_MEMORY_INDEXING");
		if (preference != null) 
		{
			sessionProperties.setInMemoryIndexingEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		// IndexStorageLocation = INDEX_STORAGE_LOCATION
		preference = preferencesStore.getGlobalPreference("INDEX_STORAGE_LOCATION");
		if (preference != null) 
		{
			sessionProperties.setIndexStorageLocation((String)preference.getPreferenceValue());
		}

		// LCM Enabled = ENABLE_LCM
		preference = preferencesStore.getGlobalPreference("ENABLE_LCM");
		// This block must follow VERSIONING_COMMANDS, because an enabled LCM turns versioning
		// commands back on afterwards.
		boolean isLCMEnabled = false;
		// In DMP the stored ENABLE_LCM value is ignored: LCM is on only if the BKM host is off,
		// the platform enables LCM and LCM is available. Example: BKM off, platform on, available
		// true gives true and forces versioning commands on.
		if (NdDMPUtil.isRunningInDMP()) // --> REPLACE the Local Version Props (due to conditional activation):
		{ 
			if (!sessionProperties.isBKMHostEnabled())
			{
				isLCMEnabled = NdDMPUtil.isLCMEnabledInDMP();
			}

			// Disable LCM when it is not available
			if (!NdDMPUtil.isLCMAvailable())
			{ 
				isLCMEnabled = false;
			}

			sessionProperties.setLCMEnabled(isLCMEnabled);
			if (isLCMEnabled)
			{ 
				// set also the versioning commands
				sessionProperties.setVersioningCommands(true);
			}

			// keep the preference in line with the session value
			if (preference != null) 
			{
				// The platform's decision is written back as a Boolean into the preference object
				// returned by the store.
				preference.setPreferenceValue(new Boolean(isLCMEnabled));
			}
		}
		else
		{
			if (preference != null) 
			{
				// Outside DMP the stored preference decides, and an absent preference leaves the
				// session's LCM flag unchanged.
				isLCMEnabled = new Boolean((String)preference.getPreferenceValue()).booleanValue();
				sessionProperties.setLCMEnabled(isLCMEnabled);
				if (isLCMEnabled) 
				{ 
					// set also the versioning commands
					sessionProperties.setVersioningCommands(true);
				}
			}
		} // <-- REPLACE the Local Version Props (due to conditional activation)

		// AuthorizationEnabled = ENABLE_AUTHORIZATION
		preference = preferencesStore.getGlobalPreference("ENABLE_AUTHORIZATION");
		if (preference != null) 
		{
			sessionProperties.setAuthorizationEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		// AuditLogsEnabled = ENABLE_AUDIT_LOGS
		preference = preferencesStore.getGlobalPreference("ENABLE_AUDIT_LOGS");
		if (preference != null) 
		{
			sessionProperties.setAuditLogsEnabled(new Boolean((String)preference.getPreferenceValue()));
		}
		
		// StorePassword = STORE_PASSWORD
		preference = preferencesStore.getGlobalPreference("STORE_PASSWORD");
		if (preference != null) 
		{
			sessionProperties.setStorePassword(new Boolean((String)preference.getPreferenceValue()));
		}
		
		// CurrentIDEUserAsAdmin = ENABLE_CURRENT_IDE_USER_AS_ADMIN

		preference = preferencesStore.getGlobalPreference("ENABLE_CURRENT_IDE_USER_AS_ADMIN");
		if (preference != null) 
		{
			sessionProperties.setCurrentIDEUserAsAdmin(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_MANAGE_LCM_STATE_PAGE");
		if (preference != null) 
		{
			sessionProperties.setEnableManageLcmStatePage(new Boolean((String)preference.getPreferenceValue()));
		}

		// CurrentIDEUserInfo = CURRENT_IDE_USER_INFO
		preference = preferencesStore.getGlobalPreference("CURRENT_IDE_USER_INFO");
		if (preference != null) 
		{
			sessionProperties.setCurrentIDEUserInfo((String)preference.getPreferenceValue());
		}

		// AuthorizationManagerClass = AUTHORIZATION_MANAGER_CLASS
		preference = preferencesStore.getGlobalPreference("AUTHORIZATION_MANAGER_CLASS");
		if (preference != null) 
		{
			sessionProperties.setAuthorizationManagerClass((String)preference.getPreferenceValue());
		}

		//CreateProjectCommand = CREATE_PROJECT_COMMAND
		preference = preferencesStore.getGlobalPreference("CREATE_PROJECT_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setCreateProjectCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		//ConfigureProjectCommand = CONFIGURE_PROJECT_COMMAND
		preference = preferencesStore.getGlobalPreference("CONFIGURE_PROJECT_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setConfigureProjectCommand(new Boolean((String)preference.getPreferenceValue()));
		}
		//MAX_ALLOWED_PROJECT_CREATIONS
		preference = preferencesStore.getGlobalPreference("MAX_ALLOWED_PROJECT_CREATIONS");
		if (preference != null) 
		{
			sessionProperties.setMaxAllowedProjectCreations(new Integer((String)preference.getPreferenceValue()));
		}
		//MAX_ALLOWED_RECENTLY_VISITED_ENTRIES
		preference = preferencesStore.getGlobalPreference("MAX_ALLOWED_RECENTLY_VISITED_ENTRIES");
		if (preference != null) 
		{
			sessionProperties.setMaxAllowedRecentlyVisitedEntries(new Integer((String)preference.getPreferenceValue()));
		}
		//MAX_ALLOWED_TASK_ENTRIES
		preference = preferencesStore.getGlobalPreference("MAX_ALLOWED_TASK_ENTRIES");
		if (preference != null) 
		{
			sessionProperties.setMaxAllowedTaskEntries(new Integer((String)preference.getPreferenceValue()));
		}
		
		//Publication Preferences
		applyPublicationPreferences(sessionProperties, preferencesStore);

		// DecTableFilterIsCaseSensitive = DEC_TABLE_FILTER_IS_CASE_SENSITIVE
		preference = preferencesStore.getGlobalPreference("DEC_TABLE_FILTER_IS_CASE_SENSITIVE");
		// Only a value equal to the String "true" turns on case sensitivity; any other value,
		// including "TRUE", or a missing preference gives false.
		Object caseSensitiveValue = preference != null ? preference.getPreferenceValue() : null;
		sessionProperties.setDecTableFilterCaseSensitive(caseSensitiveValue != null && "true".equals(caseSensitiveValue));
		
		//DaaS FS preferences
		preference = preferencesStore.getGlobalPreference("ENABLE_DAAS");
		if (preference != null) 
		{
			sessionProperties.setDaaSEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_EDIT_UPLOAD_BKM");
		if (preference != null) 
		{
			sessionProperties.setEditUploadBKMEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("SHOW_DASHBOARD_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setShowDashboardCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("EXPORT_WORKSPACE_COMMAND");
		if (preference != null) 
		{
			sessionProperties.setExportWorkspaceCommand(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_RULE_SERVICE_DEPLOYMENT");
		if (preference != null) 
		{
			sessionProperties.setDeployRuleServiceEnabled(new Boolean((String)preference.getPreferenceValue()));
		}
		
		preference = preferencesStore.getGlobalPreference("ENABLE_RMA_TESTING");
		if (preference != null) 
		{
			sessionProperties.setDecisionTestEnabled(new Boolean((String)preference.getPreferenceValue()));
		}
		
		preference = preferencesStore.getGlobalPreference("ENABLE_DECISION_TREE");
		if (preference != null) 
		{
			sessionProperties.setDecisionTreeEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_DECISION_FLOW");
		if (preference != null) 
		{
			sessionProperties.setDecisionFlowEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_DECISION_TABLE");
		if (preference != null) 
		{
			sessionProperties.setDecisionTableEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_DECISION_MODEL");
		if (preference != null) 
		{
			sessionProperties.setDecisionModelEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_FUNCTION");
		if (preference != null) 
		{
			sessionProperties.setFunctionEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_RULESET");
		if (preference != null) 
		{
			sessionProperties.setRulesetEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_SCOREMODEL");
		if (preference != null) 
		{
			sessionProperties.setScoremodelEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_REASON_CODE_LIST");
		if (preference != null) 
		{
			sessionProperties.setReasonCodeListEnabled(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_IMPORT_ANALYTIC_MODELS");
		if (preference != null) 
		{
			sessionProperties.setImportAnalyticModels(new Boolean((String)preference.getPreferenceValue()));
		}

		preference = preferencesStore.getGlobalPreference("ENABLE_IMPORT_PMML_EXECUTOR_MODELS");
		if (preference != null) 
		{
			sessionProperties.setImportPMMLExecutorModels(new Boolean((String)preference.getPreferenceValue()));
		}

		// MaxFSMLModelSize = MAX_FSML_MODEL_SIZE
		preference = preferencesStore.getGlobalPreference("MAX_FSML_MODEL_SIZE");
		if (preference != null) 
		{
			sessionProperties.setMaxFSMLModelSize(new Integer((String)preference.getPreferenceValue()));
		}

		// MaxPMMLScorecardModelSize = MAX_PMML_SCORECARD_MODEL_SIZE
		preference = preferencesStore.getGlobalPreference("MAX_PMML_SCORECARD_MODEL_SIZE");
		if (preference != null) 
		{
			sessionProperties.setMaxPMMLScorecardModelSize(new Integer((String)preference.getPreferenceValue()));
		}

		// MaxPMMLMiningModelSize = MAX_PMML_MINING_MODEL_SIZE
		preference = preferencesStore.getGlobalPreference("MAX_PMML_MINING_MODEL_SIZE");
		if (preference != null) 
		{
			sessionProperties.setMaxPMMLMiningModelSize(new Integer((String)preference.getPreferenceValue()));
		}

		// MaxSASProgramSize = MAX_SAS_PROGRAM_SIZE
		preference = preferencesStore.getGlobalPreference("MAX_SAS_PROGRAM_SIZE");
		if (preference != null) 
		{
			sessionProperties.setMaxSASProgramSize(new Integer((String)preference.getPreferenceValue()));
		}

		// MaxPMMLExecutorModelSize = MAX_PMML_EXECUTOR_MODEL_SIZE
		preference = preferencesStore.getGlobalPreference("MAX_PMML_EXECUTOR_MODEL_SIZE");
		if (preference != null) 
		{
			sessionProperties.setMaxPMMLExecutorModelSize(new Integer((String)preference.getPreferenceValue()));
		}

		// MaxRecursiveLevel = MAX_RECURSIVE_LEVEL
		preference = preferencesStore.getGlobalPreference("MAX_RECURSIVE_LEVEL");
		if (preference != null) 
		{
			sessionProperties.setMaxRecursiveLevel(new Integer((String)preference.getPreferenceValue()));
		}
		
		//set the default view options for Diff
		applyViewOptions(sessionProperties, preferencesStore);

		// set a flag telling us that the session properties were initialized completely
		sessionProperties.setInitialized();
	}

	// copies the configured diff view options into the session properties
	private static void applyViewOptions(NdRmaSessionProperties sessionProperties, NdUIPreferencesStore preferencesStore) throws NdRMAException 
	{
		NdUIPreference preference;
		String name;
		String[] names = NdDiffQueryOptionNames.VIEW_OPTIONS;
		int size = names.length;
		for(int i=0; i<size; i++)
		{
			name = names[i];
		// 	GLOBAL preference
			preference = preferencesStore.getGlobalPreference(name);
			if (preference != null) 
			{
				sessionProperties.setSessionProperty(name, (String)preference.getPreferenceValue());
			}
		}
	}

	// copies the production and testing publication preferences into the session properties
	private static void applyPublicationPreferences(NdRmaSessionProperties sessionProperties, NdUIPreferencesStore preferencesStore) 
	{
		NdUIPreference preference;
		// The production publication preferences here ...
		// PRODUCTION_TYPE
		preference = preferencesStore.getGlobalPreference("PUBLISH_PRODUCTION_PUBLICATION_TYPE");
		if (preference != null) 
		{
			sessionProperties.setProductionPublicationType((String)preference.getPreferenceValue());
		}
		// PRODUCTION_TARGET_FOLDER
		preference = preferencesStore.getGlobalPreference("PUBLISH_PRODUCTION_TARGET_FOLDER");
		if (preference != null) 
		{
			sessionProperties.setProductionPublishTargetFolder((String)preference.getPreferenceValue());
		}
		// PRODUCTION_PROJECT_NAME
		preference = preferencesStore.getGlobalPreference("PUBLISH_PRODUCTION_PROJECT_NAME");
		if (preference != null) 
		{
			sessionProperties.setProductionPublishProjectName((String)preference.getPreferenceValue());
		}
		// PRODUCTION_FILTER
		preference = preferencesStore.getGlobalPreference("PUBLISH_PRODUCTION_FILTER");
		if (preference != null) 
		{
			sessionProperties.setProductionPublishFilter((String)preference.getPreferenceValue());
		}
		// PRODUCTION_ACTIVE_CONFIG
		preference = preferencesStore.getGlobalPreference("PUBLISH_PRODUCTION_ACTIVE_CONFIG");
		if (preference != null) 
		{
			sessionProperties.setProductionPublishActiveConfigEnabled(
					new Boolean((String)preference.getPreferenceValue())
			);
		}
		// The testing publication preferences here ...
		// UAT_TYPE
		preference = preferencesStore.getGlobalPreference("PUBLISH_TESTING_PUBLICATION_TYPE");
		if (preference != null) 
		{
			sessionProperties.setUatPublicationType((String)preference.getPreferenceValue());
		}
		// UAT_TARGET_FOLDER
		preference = preferencesStore.getGlobalPreference("PUBLISH_TESTING_TARGET_FOLDER");
		if (preference != null) 
		{
			sessionProperties.setUatPublishTargetFolder((String)preference.getPreferenceValue());
		}
		// UAT_PROJECT_NAME
		preference = preferencesStore.getGlobalPreference("PUBLISH_TESTING_PROJECT_NAME");
		if (preference != null) 
		{
			sessionProperties.setUatPublishProjectName((String)preference.getPreferenceValue());
		}
		// UAT_FILTER
		preference = preferencesStore.getGlobalPreference("PUBLISH_TESTING_FILTER");
		if (preference != null) 
		{
			sessionProperties.setUatPublishFilter((String)preference.getPreferenceValue());
		}
		// UAT_ACTIVE_CONFIG
		preference = preferencesStore.getGlobalPreference("PUBLISH_TESTING_ACTIVE_CONFIG");
		if (preference != null) 
		{
			sessionProperties.setUatPublishActiveConfigEnabled(
					new Boolean((String)preference.getPreferenceValue())
			);
		}
		//COMPILE_BEFORE_PUBLISH
		preference = preferencesStore.getGlobalPreference("ENABLE_COMPILE_BEFORE_PUBLISH");
		if (preference != null) 
		{
			sessionProperties.setCompileForPublish(new Boolean((String)preference.getPreferenceValue()));
		}
	}

	/**
	 * Collects the location, application root and context name init parameters and passes them to
	 * loadPreferencesStore.
	 */
	private NdUIPreferencesStore getPreferencesStore(NdHttpServletContext servletContext) throws NdUIPreferncesStoreException
	{
		Properties props = new Properties();
		NdJavaUtil.addProperty(props, "xmlPreferencesLocation", getInitParameter("xmlPreferencesLocation"));
		NdJavaUtil.addProperty(props, "applicationRoot", getInitParameter("applicationRoot"));
		NdJavaUtil.addProperty(props, "contextName", getInitParameter("contextName"));

		return loadPreferencesStore(servletContext, props);
	}

	/**
	 * Returns the preferences store of the context, creating it on first use.
	 */
	public static NdUIPreferencesStore loadPreferencesStore(final NdHttpServletContext servletContext, final Properties sessionPropsToApply) throws NdUIPreferncesStoreException
	{
		Properties preferencesStoreInitProperties;
		try
		{
			preferencesStoreInitProperties = (Properties) NdAccessController.doPrivileged
			(
				new NdPrivilegedExceptionAction()
				{
					public Object run()
							throws NdUIPreferncesStoreException
					{
						// create a properties object holding the initialization parameters
						String loc = sessionPropsToApply.getProperty("xmlPreferencesLocation");
						NdFile locFile;
						if ((loc != null) && (!NdDotNETLib.getFileSupport().getFile(loc).isAbsolute()))
						{
							String appContextRoot = sessionPropsToApply.getProperty("applicationRoot");
							if (appContextRoot != null)
							{
								boolean preferencesFileMissing = false;

								try
								{
									locFile = NdDotNETLib.getFileSupport().getFile(appContextRoot + File.separator + loc);
									if (locFile.exists())
									{
										loc = locFile.getCanonicalPath();
									}
									else
									{
										preferencesFileMissing = true;
									}
								}
								catch(SecurityException ex)
								{
									// A SecurityException while checking the file is treated like
									// a missing file, so the location falls back to the
									// "/"-prefixed form; an IOException from getCanonicalPath
									// fails the load instead.
									preferencesFileMissing = true;
								}
								catch(IOException ex)
								{
									throw new NdUIPreferncesStoreException(ex);
								}

								if (preferencesFileMissing)
								{
									loc = "/" + loc;
								}
							}
							else
							{
								loc = "/" + loc;
							}
						}

						Properties properties = new Properties();
						// The resolved location and the servlet context are handed to the store
						// factory as its initialization properties.
						NdJavaUtil.addProperty(properties, "FILE_LOCATION", loc);
						NdJavaUtil.addProperty(properties, "SERVLET_CONTEXT", servletContext);
						return properties;
					}
				}
			);
		}
		catch(NdSecurityException ex)
		{
			// Exceptions thrown inside the privileged action come back wrapped; a
			// preferences-store exception is rethrown as is, and any other cause is wrapped again.
			Throwable innerException = ex.getSourceThrowable();
			if (innerException instanceof NdUIPreferncesStoreException)
			{
				throw (NdUIPreferncesStoreException) innerException;
			}
			else
			{
				throw new NdUIPreferncesStoreException(ex);
			}
		}
		catch(Exception ex)
		{
			throw new NdUIPreferncesStoreException(ex);
		}

		final String contextName = sessionPropsToApply.getProperty("contextName");

		NdUIPreferencesStoreFactory preferencesStoreFactory = NdUIPreferencesStoreFactory.getInstance();
		// check if there is already a preference store with this ID 
		NdUIPreferencesStore preferencesStore = preferencesStoreFactory.getPreferencesStore(contextName);
		// The initialization properties are built on every call, but only the first call for a
		// given context name uses them to create the store.
		if (preferencesStore == null)
		{
			// store not already loaded yet => create new preferences store
			preferencesStore = preferencesStoreFactory.createPreferencesStore(100, contextName, preferencesStoreInitProperties);
		}
		return preferencesStore;
	}
	
	/**
	 * Collects the configuration location and application root init parameters and passes them,
	 * with the class-loading context, to loadRmaConfig.
	 */
	public NdRmaConfig _getRmaConfig(NdHttpServletContext servletContext, NdClassLoadingContext classLoadingContext) throws NdRmaServerException
	{
		Properties props = new Properties();
		NdJavaUtil.addProperty(props, "rmaConfigLocation", getInitParameter("rmaConfigLocation"));
		NdJavaUtil.addProperty(props, "applicationRoot", getInitParameter("applicationRoot"));
		
		return loadRmaConfig(servletContext, classLoadingContext, props); 
	}
	
	
	/**
	 * Loads the configuration file named by rmaConfigLocation inside a privileged action and
	 * returns null when no location is given or no source is found. A relative path is resolved
	 * against the application root like the preferences file; if the file exists it is loaded by
	 * path, otherwise the same location is read as a servlet-context resource.
	 */
	public static NdRmaConfig loadRmaConfig(final NdHttpServletContext servletContext, final NdClassLoadingContext classLoadingContext, final Properties sessionPropsToApply) throws NdRmaServerException
	{
		try
		{
			NdRmaConfig rmaConfig = (NdRmaConfig) NdAccessController.doPrivileged
			(
				new NdPrivilegedExceptionAction()
				{
					public Object run() 
					    throws NdRmaServerException
					{
						NdRmaConfig resultConfig = null;
					    
						String loc = sessionPropsToApply.getProperty("rmaConfigLocation");
						if (loc != null)
						{
							NdFile locFile;
							String appContextRoot = sessionPropsToApply.getProperty("applicationRoot");

							locFile = NdDotNETLib.getFileSupport().getFile(loc);
							if (!locFile.isAbsolute())
							{
								if (appContextRoot != null)
								{
									boolean rmaConfigFileMissing = false;

									try
									{
										// From here on locFile is the joined file; for a relative
										// path without an application root it stays the original
										// relative file.
										locFile = NdDotNETLib.getFileSupport().getFile(appContextRoot + File.separator + loc);
										if (locFile.exists())
										{
											loc = locFile.getCanonicalPath();
										}
										else
										{
											rmaConfigFileMissing = true;
										}
									}
									catch(SecurityException ex)
									{
										rmaConfigFileMissing = true;
									}
									catch(IOException ex)
									{
									    throw new NdRmaServerException(ex);
									}

									if (rmaConfigFileMissing)
									{
										loc = "/" + loc;
									}
								}
								else
								{
									loc = "/" + loc;
								}
							}

							// fall back to the servlet context resource when no file can be read
							boolean tryNonResourceVariant = false;
							try
							{
								// A file that exists is loaded with the given class-loading
								// context; the resource fallback below uses the loader without it.
								if (locFile.exists())
								{
									resultConfig = NdRmaConfigLoader.getDefaultRmaConfigLoader(classLoadingContext).load(loc);
								}
								else
								{
									tryNonResourceVariant = true;
								}
							}
							catch(SecurityException ex)
							{
								tryNonResourceVariant = true;
							}

							if (tryNonResourceVariant)
							{
								// For a missing file, loc now carries a leading "/", so it names a
								// path inside the web application; a missing resource leaves the
								// result null.
								InputStream config = servletContext.getResourceAsStream(loc);
								if (config != null)
								{
									try
									{
										resultConfig = NdRmaConfigLoader.getDefaultRmaConfigLoader().load(config);
									}
									finally
									{
										// The stream is closed even when loading fails; a close
										// failure is itself raised as NdRmaServerException.
										try
										{
										    config.close();
										}
										catch(IOException ex)
										{
											throw new NdRmaServerException(ex);
										}
									}
								}
							}
						}

					    return resultConfig;
					}
				}
			);
			return rmaConfig;
		}
		catch(NdSecurityException ex)
		{
			// Same unwrapping as for the preferences store: a server exception thrown inside the
			// action is rethrown unchanged.
			Throwable innerException = ex.getSourceThrowable();
			if (innerException instanceof NdRmaServerException)
			{
				throw (NdRmaServerException) innerException;
			}
			else
			{
				throw new NdRmaServerException(ex);
			}
		}
		catch(Exception ex)
		{
			throw new NdRmaServerException(ex);
		}
	}

	/**
	 * Appends without a duplicate check, so a name added twice is reported twice in the
	 * preferences element.
	 */
	private static void addOverriddenProperty(NdRmaSessionProperties sessionProperties, String propertyName) throws NdRMAException
	{
		getOverriddenProperties(sessionProperties).addElement(propertyName);
	}

	private static boolean isOverriddenProperty(NdRmaSessionProperties sessionProperties, String propertyName) throws NdRMAException
	{
		return getOverriddenProperties(sessionProperties).contains(propertyName);
	}
	
	/**
	 * Removes the whole list from the session, so isOverriddenProperty is false for every name
	 * until one is added again.
	 */
	private static void clearOverriddenProperty(NdRmaSessionProperties sessionProperties)
	{
		Vector result = (Vector)sessionProperties.getSessionProperty(overriddenSessionKey);
		if (result != null)
		{
			sessionProperties.removeSessionProperty(overriddenSessionKey);
		}
	}
	
	/**
	 * Creates and stores an empty list on first access, so callers always get a list that is also
	 * stored in the session.
	 */
	private static Vector getOverriddenProperties(NdRmaSessionProperties sessionProperties) throws NdRMAException
	{
		Vector result = (Vector)sessionProperties.getSessionProperty(overriddenSessionKey);
		if (result == null)
		{
			result = new Vector();
			sessionProperties.setSessionProperty(overriddenSessionKey, result);
		}
		return result;
	}
	
}
