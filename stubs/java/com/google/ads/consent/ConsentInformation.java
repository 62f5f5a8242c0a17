// Stand-in for the Google consent SDK (not served by Maven Central): with no server to ask, the
// consent status stays UNKNOWN and "EEA or unknown" comes from the device locale's country.
package com.google.ads.consent;

import android.content.Context;

import java.util.Locale;
import java.util.Set;

public class ConsentInformation
{
    /** EU 27 plus Iceland, Liechtenstein and Norway. */
    private static final Set<String> EEA = Set.of(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private final Context m_context;

    private ConsentInformation(Context context)
    {
        m_context = context;
    }

    public static ConsentInformation getInstance(Context context)
    {
        return new ConsentInformation(context);
    }

    /** Answers at once, before returning. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener)
    {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** An empty country is unknown, which counts as EEA. */
    public boolean isRequestLocationInEeaOrUnknown()
    {
        Locale locale = m_context.getResources().getConfiguration().getLocales().get(0);
        String country = locale == null ? "" : locale.getCountry();
        return country.isEmpty() || EEA.contains(country);
    }
}
