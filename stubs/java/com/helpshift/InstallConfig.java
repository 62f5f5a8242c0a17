// Stand-in for the Helpshift SDK (not served by Maven Central): holds the install options set through InstallConfig.Builder.
package com.helpshift;

/**
 * Carries only the icon, inbox polling and in-app notification options out of the many the real
 * builder offers; any option left unset stays 0 or false.
 */
public final class InstallConfig
{
    public final int notificationIcon;
    public final boolean enableInboxPolling;
    public final boolean enableInAppNotification;

    private InstallConfig(Builder b)
    {
        notificationIcon = b.notificationIcon;
        enableInboxPolling = b.enableInboxPolling;
        enableInAppNotification = b.enableInAppNotification;
    }

    public static final class Builder
    {
        private int notificationIcon;
        private boolean enableInboxPolling;
        private boolean enableInAppNotification;

        public Builder setNotificationIcon(int icon)
        {
            notificationIcon = icon;
            return this;
        }

        public Builder setEnableInboxPolling(boolean enable)
        {
            enableInboxPolling = enable;
            return this;
        }

        public Builder setEnableInAppNotification(boolean enable)
        {
            enableInAppNotification = enable;
            return this;
        }

        public InstallConfig build()
        {
            return new InstallConfig(this);
        }
    }
}
