/*
 * Checks that the push-state servlet forwards a request to the configuration endpoint of the
 * ruleset id taken from the URI, and logs the forward target.
 */
package com.quarilix.rmaserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.testutil.HttpProxies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;

class NdRulesetPushStateTest {

    @Test
    void forwardsToTheRulesetConfigurationOfTheIdInTheUri() throws Exception {
        List<String> log = new ArrayList<>();
        NdRulesetPushState servlet = new NdRulesetPushState();
        // The servlet config proxy collects log messages into this list, so the first entry can be
        // checked after doGet.
        servlet.init(HttpProxies.servletConfig("NdRulesetPushState", log));

        List<String> forwards = new ArrayList<>();
        // The forwards list records each forward target; /rma/RS-42 yields the id RS-42 in the
        // path /rest/dmp/functions/RS-42/configuration.
        servlet.doGet(HttpProxies.request("http", "127.0.0.1", 80, "/rma/RS-42", Collections.emptyMap(), forwards),
            HttpProxies.response(HttpProxies.headers()));
        assertEquals(List.of("/rest/dmp/functions/RS-42/configuration"), forwards);
        assertTrue(log.get(0).endsWith("/rest/dmp/functions/RS-42/configuration"));

        // A URI without a segment after the context has no ruleset id.
        List<String> none = new ArrayList<>();
        ServletException e = assertThrows(ServletException.class, () -> servlet.doGet(
            HttpProxies.request("http", "127.0.0.1", 80, "/rma", Collections.emptyMap(), none),
            HttpProxies.response(HttpProxies.headers())));
        // With no segment after /rma, doGet surfaces an ArrayIndexOutOfBoundsException wrapped in
        // a ServletException, and nothing is forwarded.
        assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        assertTrue(none.isEmpty());
    }
}
