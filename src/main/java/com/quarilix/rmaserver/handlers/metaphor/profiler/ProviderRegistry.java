package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.engine.provider.NdDurationProvider;
import com.quarilix.template.engine.provider.NdIntegerProvider;
import com.quarilix.template.engine.provider.NdMoneyProvider;
import com.quarilix.template.engine.provider.NdRealProvider;
import com.quarilix.template.engine.provider.NdStringProvider;
import com.quarilix.template.engine.provider.NdTimeProvider;
import com.quarilix.template.engine.provider.NdTimestampProvider;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry of template value providers by value type.
 *
   */
public class ProviderRegistry {
    /**
     * Maps type names such as "integer" to their value providers.
     */
    private Map providers;
    
    private NdProviderContext context;
    
    /**
     * Every provider is reset with the given context; a reset failure escapes as an unchecked
     * NdWrappedRuntimeException.
     */
    public ProviderRegistry(NdProviderContext context) { 
        this.context = context;
        providers = new HashMap();
        providers.put("boolean", new NdBooleanProvider());
        providers.put("date", new NdDateProvider());
        providers.put("duration", new NdDurationProvider());
        providers.put("integer", new NdIntegerProvider());
        providers.put("money", new NdMoneyProvider());
        providers.put("real", new NdRealProvider());
        providers.put("string", new NdStringProvider());
        providers.put("time", new NdTimeProvider());
        providers.put("timestamp", new NdTimestampProvider());
        
        // Reset all the providers' contexts
        Iterator i = this.providers.keySet().iterator();
        while(i.hasNext()) {
            NdTemplateValueProvider provider = (NdTemplateValueProvider) providers.get(i.next());        
            try {
                provider.reset(this.context);
            }
            catch(NdTemplateException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }
    
    public NdTemplateManager getTemplateManager() {
        return context.getTemplateManager();
    }
    
    /**
     * Converts a display value to a string content value.
     *
     * @param display Display value
     * @param type Value type
     * @return Content value
     */    
    String convertDisplayToContent(
        String display, String type
    ) 
    throws NdTemplateException {
        String content = null;
        NdTemplateValueProvider provider = getProvider(type);
        
        // Serializes the two-step conversion on the shared provider instance.
        synchronized(provider) {
            String copy = display;
            // The display value is parsed first, then converted to content form; the initial copy
            // is overwritten.
            copy = provider.convertFromDisplayValue(context, display);
            content = provider.convertToContentValue(context, copy);
        }
        
        return content;
    }
    
    /**
     * Returns whether a value is a valid value of the specified type.
     *
     * @param value Value
     * @param type Value type
     * @return <code>true</code> if the value is valid and <code>false</code>
     *		if the value is invalid.
     */
    public boolean isValidValue(String value, String type) {
        // Unlike conversion, validation does not lock the provider.
        NdTemplateValueProvider provider = getProvider(type);
        boolean result = true;
        try {
            // A value is valid only if its display form parses; the parsed result is discarded.
            provider.convertFromDisplayValue(context, value);
        }
        catch(NdTemplateException e) {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Returns the template value provider that is responsible
     * for converting values of specified type. If no such provider
     * is registere, a <code>String</code> value provider
     * is returned.
     *
     * @param type Value type
     * @return Template value provider
     */
    private NdTemplateValueProvider getProvider(String type) {
        // A null type maps to the string provider.
        String actualType = type == null ? "string" : type;
            
        // Default to using the string provider
        // if providers cannot be found
        NdTemplateValueProvider provider = (NdTemplateValueProvider) providers.get(
            "string"
        );
        
        // Unknown type names fall back to the string provider, so such values are validated and
        // converted as strings.
        if(providers.containsKey(type)) {
            // Otherwise use the type specified
            provider = (NdTemplateValueProvider) providers.get(actualType);
        }

        return provider;
    }
}
