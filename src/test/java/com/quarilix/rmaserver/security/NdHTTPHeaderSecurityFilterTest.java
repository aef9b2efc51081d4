/*
 * Initialises the header security filter with HSTS and nosniff settings, then sends one https
 * request and one http request through it with a shared call counter. Both responses get nosniff,
 * and only the https one also gets Strict-Transport-Security built from the max-age and subdomain
 * settings.
 */
package com.quarilix.rmaserver.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quarilix.rmaserver.testutil.HttpProxies;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NdHTTPHeaderSecurityFilterTest {

    @Test
    void setsSecurityHeadersFromItsSettings() throws Exception {
        NdHTTPHeaderSecurityFilter filter = new NdHTTPHeaderSecurityFilter();
        filter.init(HttpProxies.filterConfig(Map.of("HSTS_ENABLED", "true", "HSTS_MAX_AGE", "600",
            "HSTS_INCLUDE_SUBDOMAIN", "true", "BLOCK_CONTENT_TYPE_SNIFFING", "true")));
        // Shared by both chain proxies, so it counts how often the filter passed a request on,
        // across both requests.
        int[] calls = { 0 };

        Map<String, List<String>> secure = HttpProxies.headers();
        filter.doFilter(HttpProxies.request("https", "127.0.0.1", 443, "/rma/x", Collections.emptyMap(), null),
            HttpProxies.response(secure), HttpProxies.chain(calls));
        // HSTS_MAX_AGE 600 and HSTS_INCLUDE_SUBDOMAIN true give max-age=600, joined to
        // includeSubDomains by a semicolon.
        assertEquals(List.of("max-age=600;includeSubDomains"), secure.get("Strict-Transport-Security"));
        assertEquals(List.of("nosniff"), secure.get("X-Content-Type-Options"));
        assertNotNull(secure.get("Date"));

        // HSTS is only sent over a secure connection.
        Map<String, List<String>> plain = HttpProxies.headers();
        filter.doFilter(HttpProxies.request("http", "127.0.0.1", 80, "/rma/x", Collections.emptyMap(), null),
            HttpProxies.response(plain), HttpProxies.chain(calls));
        assertFalse(plain.containsKey("Strict-Transport-Security"));
        assertEquals(List.of("nosniff"), plain.get("X-Content-Type-Options"));
        // Two calls show that the filter passed both requests down the chain, the plain one
        // included.
        assertEquals(2, calls[0]);
    }
}
