// Stand-in for the Helpshift SDK (not served by Maven Central): a user id and email, built by HelpshiftUser.Builder.
package com.helpshift;

public final class HelpshiftUser
{
    private final String identifier;
    private final String email;

    private HelpshiftUser(String identifier, String email)
    {
        this.identifier = identifier;
        this.email = email;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getEmail()
    {
        return email;
    }

    public static final class Builder
    {
        private final String identifier;
        private final String email;

        public Builder(String identifier, String email)
        {
            this.identifier = identifier;
            this.email = email;
        }

        public HelpshiftUser build()
        {
            return new HelpshiftUser(identifier, email);
        }
    }
}
