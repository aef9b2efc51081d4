package com.quarilix.rmaserver.server.java.dmp.api;

import com.quarilix.rmaserver.server.java.rest.NdRESTJSONParameter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * NdDeployRulesOptions represents the deploy rules options passed via REST.
 * 
 *
 */
@XmlRootElement
public class NdDeployRulesOptions extends NdRESTJSONParameter {
    
    /**
     * Constructs an empty instance of the NdDeployRulesOptions object. 
     */
    public NdDeployRulesOptions () {
    }
    
    /**
     * Constructs a new instance of the NdDeployRulesOptions object
     * @param isPayloadEventLoggingEnabled Boolean value for payload event logging enabled. 
     * @param isRuleEventLoggingEnabled Boolean value for rule event logging enabled. 
     */
    public NdDeployRulesOptions (boolean isPayloadEventLoggingEnabled, 
                                 boolean isRuleEventLoggingEnabled) {
        // The no-argument constructor leaves both flags false, and JSON binding depends on it.
        this.payloadEventLoggingEnabled = isPayloadEventLoggingEnabled;
        this.ruleEventLoggingEnabled = isRuleEventLoggingEnabled;
    }
    
    /**
     * Returns true if payload event logging is enabled
     * @return true if payload event logging is enabled
     */
    public boolean isPayloadEventLoggingEnabled() {
        return payloadEventLoggingEnabled;
    }
    
    /**
     * Enables or disables the payload event logging
     * @param payloadEventLoggingEnabled If true, payload event logging is enabled.
     */
    public void setPayloadEventLoggingEnabled(boolean payloadEventLoggingEnabled) {
        this.payloadEventLoggingEnabled = payloadEventLoggingEnabled;
    }
    
    /**
     * Returns true if rule event logging is enabled
     * @return true if rule event logging is enabled
     */
    public boolean isRuleEventLoggingEnabled() {
        return ruleEventLoggingEnabled;
    }
    
    /**
     * Enables or disables the rule event logging
     * @param ruleEventLoggingEnabled If true, rule event logging is enabled.
     */
    public void setRuleEventLoggingEnabled(boolean ruleEventLoggingEnabled) {
        this.ruleEventLoggingEnabled = ruleEventLoggingEnabled;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The output is for logging only; it is not JSON, so fromString cannot read it back.
        return "isPayloadEventLoggingEnabled = " + payloadEventLoggingEnabled + 
               " isRuleEventLoggingEnabled = " + ruleEventLoggingEnabled;
    }
    
    /**
     * Creates a new instance of NdDeployRulesOptions from its JSON representation.
     * @param string The JSON Object
     * @return The instance of NdDeployRulesOptions described by the JSON Object
     * @throws JsonMappingException The Json Mapping Exception
     * @throws JsonParseException The Json Parse Exception
     * @throws IOException The IO exception  
     */
    public static NdDeployRulesOptions fromString(String string) 
           throws JsonMappingException, JsonParseException, IOException {
        // Unknown or malformed JSON throws a Jackson exception instead of returning null. Missing
        // fields keep their default of false.
        return NdRESTJSONParameter.fromString(string, NdDeployRulesOptions.class);
    }
    
    /**
     * Enables or disables payload logging events. True indicates that payload event logging is enabled.
     */
    private boolean payloadEventLoggingEnabled;
    
    /**
     * Enables or disables rule logging events. True indicates that rule event logging is enabled.
     */
    private boolean ruleEventLoggingEnabled;
}
