/*
 * Checks the framing headers the click-jacking filters write for a request whose referrerOrigin
 * parameter names the framing page. The frame helper runs one request through a filter and returns
 * the headers the response received. The allow-from filter puts a listed origin, or one matching a
 * wildcard entry, into both X-Frame-Options and the Content-Security-Policy frame-ancestors list,
 * and answers any other origin with deny. The DMP filter takes its allowed origin from a system
 * property that the test sets before init and clears afterwards.
 */
package com.quarilix.rmaserver.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarilix.rmaserver.testutil.HttpProxies;

import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;

class NdClickJackingProtectionFilterTest {

    /**
     * The chain gets a fresh one-slot call counter that is never read; only the headers matter
     * here.
     */
    private static Map<String, List<String>> frame(Filter filter, String referrerOrigin) throws Exception {
        Map<String, List<String>> headers = HttpProxies.headers();
        filter.doFilter(HttpProxies.request("http", "127.0.0.1", 80, "/rma/x", Map.of("referrerOrigin", referrerOrigin), null),
            HttpProxies.response(headers), HttpProxies.chain(new int[1]));
        return headers;
    }

    @Test
    void allowFromListAllowsListedOriginsAndRefusesOthers() throws Exception {
        NdClickJackingProtectionFilter filter = new NdClickJackingProtectionFilter();
        filter.init(HttpProxies.filterConfig(
            Map.of("XFO_Level", "ALLOW-FROM https://portal.example.com;https://*.partner.example.org")));

        Map<String, List<String>> wildcard = frame(filter, "https://a.partner.example.org");
        assertEquals(List.of("allow-from https://a.partner.example.org"), wildcard.get("X-Frame-Options"));
        // The policy echoes the matched origin rather than the wildcard pattern, and keeps 'self'
        // after it.
        assertEquals(List.of("frame-ancestors https://a.partner.example.org 'self'"), wildcard.get("Content-Security-Policy"));

        assertEquals(List.of("allow-from https://portal.example.com"),
            frame(filter, "https://portal.example.com").get("X-Frame-Options"));

        Map<String, List<String>> refused = frame(filter, "https://evil.example.net");
        assertEquals(List.of("deny"), refused.get("X-Frame-Options"));
        assertEquals(List.of("frame-ancestors 'none' 'self'"), refused.get("Content-Security-Policy"));
    }

    @Test
    void dmpFilterTakesTheAllowedReferrerFromThePlatformSetting() throws Exception {
        // Set before the filter is created and initialised; the finally block clears it so later
        // tests in the same JVM do not see it.
        System.setProperty("DMP_COMPONENT_ALLOWED_REFERRER_URL", "https://manager.example.com");
        try {
            NdDMPClickJackingProtectionFilter filter = new NdDMPClickJackingProtectionFilter();
            // The platform setting wins over the filter's own DENY level.
            filter.init(HttpProxies.filterConfig(Map.of("XFO_Level", "DENY")));
            assertEquals(List.of("allow-from https://manager.example.com"),
                frame(filter, "https://manager.example.com").get("X-Frame-Options"));
            assertEquals(List.of("deny"), frame(filter, "https://other.example.net").get("X-Frame-Options"));
        } finally {
            System.clearProperty("DMP_COMPONENT_ALLOWED_REFERRER_URL");
        }
    }
}
