// Stand-in for the Helpshift SDK (not served by Maven Central): the options of a support screen, set through ApiConfig.Builder.
package com.helpshift.support;

public final class ApiConfig
{
    public final boolean enableFullPrivacy;
    public final Support.EnableContactUs enableContactUs;

    private ApiConfig(Builder b)
    {
        enableFullPrivacy = b.enableFullPrivacy;
        enableContactUs = b.enableContactUs;
    }

    public static final class Builder
    {
        private boolean enableFullPrivacy;
        private Support.EnableContactUs enableContactUs = Support.EnableContactUs.ALWAYS;

        public Builder setEnableFullPrivacy(boolean enable)
        {
            enableFullPrivacy = enable;
            return this;
        }

        public Builder setEnableContactUs(Support.EnableContactUs enable)
        {
            enableContactUs = enable;
            return this;
        }

        public ApiConfig build()
        {
            return new ApiConfig(this);
        }
    }
}
