/*
 * Handles a GET by taking the second path segment of the request URI as a ruleset id, forwarding
 * the request to that ruleset's configuration REST path inside the same application, and logging
 * that path after the forward returns. Any failure is rethrown wrapped in a ServletException.
 */
package com.quarilix.rmaserver.server;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NdRulesetPushState extends HttpServlet {

	private static final long serialVersionUID = 6043085209282026254L;

	private final String RULESET_CONFIG_URL_TEMPLATE = "/rest/dmp/functions/##RulesetId##/configuration";
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try {
			// Splitting "/app/R1/push" on "/" gives "", "app", "R1", "push", so index 2 is "R1"
			// and the target becomes /rest/dmp/functions/R1/configuration; a URI with fewer
			// segments throws here.
			String rulesetConfigUrl = RULESET_CONFIG_URL_TEMPLATE.replace("##RulesetId##", request.getRequestURI().split("/")[2]);

			RequestDispatcher rd = request.getRequestDispatcher(rulesetConfigUrl);
			rd.forward(request, response);

			log("RulesetX reloaded using url: " + rulesetConfigUrl);
		} catch (Exception e) {
			throw new ServletException(e);
		}

	}
}
