/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaReportStaticConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaReportStaticConfig {

    private boolean isNGRMA;

    private String absoluteContextPath;

    private String ngrmaUrl;

    public void setIsNGRMA(boolean isNGRMA) {
        this.isNGRMA = isNGRMA;
    }

    public void setAbsoluteContextPath(String path) {
        this.absoluteContextPath = path;
    }

    public String getAbsoluteContextPath() {
        return absoluteContextPath;
    }

    public void setNGRMAUrl(String url) {
        this.ngrmaUrl = url;
    }

    public String getNGRMAUrl() {
        return ngrmaUrl;
    }
}
