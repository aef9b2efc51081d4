/*
 * Stand-in for the platform SDK type com.quarilix.objects.dotnet.DotNetEnvironmentSupport, which is not available to
 * this build. It holds only the members that this project calls. This Java build has no .NET host, so session ids
 * are never wrapped.
 */
package com.quarilix.objects.dotnet;

public class DotNetEnvironmentSupport {

    public boolean isSessionIdWrapRequired() {
        return false;
    }
}
