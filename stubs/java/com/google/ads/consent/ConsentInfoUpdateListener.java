// Stand-in for the Google consent SDK (not served by Maven Central): told the outcome of a consent
// information update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener
{
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
