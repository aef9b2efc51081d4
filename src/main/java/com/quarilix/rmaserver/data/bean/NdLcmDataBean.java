package com.quarilix.rmaserver.data.bean;

/**
 * A single field holder with no equals or hashCode, and unlike the other beans in this package it
 * does not implement Serializable.
 */
public class NdLcmDataBean {
    
    /**
     * Returns version of the lcm data
     * @return version of the lcm data
     */
    public Long getVersion(){
        return this.version;
    }
    
    /**
     * Sets version of the lcm data
     * @param version version of the lcm
     */
    public void setVersion(Long version){
        this.version = version;
    }
    
    // Version of the lcm data
    private Long version;

}
