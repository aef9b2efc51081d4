/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.rules.NdDeployRulesServerConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.server.config.NdServerConfig;
public class NdDeployRulesServerConfig extends NdServerConfig {
}
