// Stand-in for the Play Install Referrer library (not served by Maven Central): only the listener type the AppsFlyer SDK's referrer code names, so the JVM can verify that code; with no InstallReferrerClient here the SDK finds the library absent and skips it.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener
{
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
