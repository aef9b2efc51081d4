/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPUserComponent, which is not available to this build.
 * Plain stand-in: a component of a solution as the platform lists it.
 */
package com.fico.dmp.rest.client;

public class DMPUserComponent {
    private final String name;
    private final String designComponentUrl;

    public DMPUserComponent(String name, String designComponentUrl) {
        this.name = name;
        this.designComponentUrl = designComponentUrl;
    }

    public String getName() { return name; }
    public String getDesignComponentUrl() { return designComponentUrl; }

    private String type;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
