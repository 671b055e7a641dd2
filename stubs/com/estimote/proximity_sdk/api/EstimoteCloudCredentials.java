// Stand-in for the Estimote Proximity SDK's cloud credentials: the app id and token of a beacon account.
package com.estimote.proximity_sdk.api;

public class EstimoteCloudCredentials {
    private final String appId;
    private final String appToken;

    public EstimoteCloudCredentials(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }
}
