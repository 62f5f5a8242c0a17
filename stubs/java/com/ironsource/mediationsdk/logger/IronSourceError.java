// Stand-in for the ironSource mediation SDK (not served by Maven Central): an error code and message passed to the listeners.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
    /** The code the stand-in uses when an ad is not initialised, loaded or ready. */
    public static final int ERROR_CODE_NOT_AVAILABLE = 1;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public String toString()
    {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
