// Stand-in for the Helpshift SDK (not served by Maven Central): thrown by Core.install for missing credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception
{
    public InstallException(String message)
    {
        super(message);
    }
}
