/*
 * Sets up the generic XML dynamic-object loader to build an NdRmaConfig from RMA configuration
 * data given as a URL, StringBuffer, Reader or InputStream. Each constructor runs configure after
 * its super call, setting the root suffix, the class search prefix and the unused-values flag. The
 * four load overloads call loadInternal and turn every failure, including a null result, into
 * NdRmaServerException with a localized message.
 */
package com.quarilix.rmaserver.common;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader;
import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;
import java.io.Reader;

/**
 * <P>Description:  Contains DynamicObject Setup information for  RMA </P>
 */
public class NdRmaConfigLoader extends NdAbstractXmlConfigurationLoader {

    /**
     * Together with the RmaConfig suffix below, this prefix spells
     * com.quarilix.rmaserver.common.NdRmaConfig.
     */
    private static final String[] classSearchPrefixes = new String[] { "com.quarilix.rmaserver.common.Nd" };

    private static final String[] rootSuffixes = { "RmaConfig" };

    private void configure() {
        setRootSuffixes(rootSuffixes);
        setClassSearchPrefixes(classSearchPrefixes,null,null);
        setAllowUnusedValues(false);
    }

    protected NdRmaConfigLoader() {
        // Every constructor calls configure after the base constructor, so the settings are
        // applied on top of whatever the base class set up.
        configure();
    }

    protected NdRmaConfigLoader(NdDynObjConfigLoader ondynobjConfigLoader) {
        super(ondynobjConfigLoader);
        configure();
    }

    protected NdRmaConfigLoader(NdClassLoadingContext pclc) {
        super(pclc);
        configure();
    }

    public static NdRmaConfigLoader getDefaultRmaConfigLoader() {
        // The cast selects the NdClassLoadingContext overload; an uncast null would match both
        // one-argument overloads and not compile.
        return (getDefaultRmaConfigLoader((NdClassLoadingContext) null));
    }

    public static NdRmaConfigLoader getDefaultRmaConfigLoader(NdClassLoadingContext pClc) {
        return new NdRmaConfigLoader(pClc);
    }

    public static NdRmaConfigLoader getDefaultRmaConfigLoader(NdDynObjConfigLoader ndynobjConfigLoader) {
        return new NdRmaConfigLoader(ndynobjConfigLoader);
    }

    /**
     * Synchronized like the other overloads, so one loader instance runs only one load at a time.
     * The cast sits inside the try, so a result of another type becomes a ClassCastException and
     * is wrapped like any other runtime failure; only this overload names the source in its
     * message.
     */
    public synchronized NdRmaConfig load(String url) throws NdRmaServerException {
        NdRmaConfig retVal;
        try {
            retVal = (NdRmaConfig) loadInternal(url);
        } catch (NdDynObjConfigException err) {
            throw new NdRmaServerException(NdStrings.formatWithOne("FailedLoadingRmaConfigurationFrom",url), err);
        } catch (RuntimeException exception) {
            throw new NdRmaServerException(NdStrings.formatWithOne("FailedLoadingRmaConfigurationFrom",url), exception);
        }
        // A null result also throws, so callers never receive null.
        if (retVal == null) {
            throw new NdRmaServerException(NdStrings.formatWithOne("FailedLoadingRmaConfigurationFrom",url));
        } else {
            return retVal;
        }

    }

    /**
     * Same handling as the URL overload, but the FailedLoadingRmaConfiguration message carries no
     * source.
     */
    public synchronized NdRmaConfig load(StringBuffer data) throws NdRmaServerException {
        NdRmaConfig retVal;
        try {
            retVal = (NdRmaConfig) loadInternal(data);
        } catch (NdDynObjConfigException err) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), err);
        } catch (RuntimeException exception) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), exception);
        }
        if (retVal == null) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"));
        } else {
            return retVal;
        }
    }

    /**
     * Same handling as the StringBuffer overload, for character streams.
     */
    public synchronized NdRmaConfig load(Reader data) throws NdRmaServerException {
        NdRmaConfig retVal;
        try {
            retVal = (NdRmaConfig) loadInternal(data);
        } catch (NdDynObjConfigException err) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), err);
        } catch (RuntimeException exception) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), exception);
        }
        if (retVal == null) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"));
        } else {
            return retVal;
        }
    }

    /**
     * Same handling as the StringBuffer overload, for byte streams.
     */
    public synchronized NdRmaConfig load(InputStream data) throws NdRmaServerException {
        NdRmaConfig retVal;
        try {
            retVal = (NdRmaConfig) loadInternal(data);
        } catch (NdDynObjConfigException err) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), err);
        } catch (RuntimeException exception) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"), exception);
        }
        if (retVal == null) {
            throw new NdRmaServerException(NdStrings.getString("FailedLoadingRmaConfiguration"));
        } else {
            return retVal;
        }
    }

}
