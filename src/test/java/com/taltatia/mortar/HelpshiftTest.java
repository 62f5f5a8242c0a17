/*
 * Checks Provider_HelpshiftBackend against the com.helpshift classes used here. Their static
 * fields record what the backend passed in: install keys, the logged-in user, unread counts, the
 * last screen shown and its config, and the delegate and metadata callback the backend registered.
 * The tests then call that delegate and callback directly to check which engine calls they log.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;

import com.helpshift.Core;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest
{
    private MortarGameActivity game;

    @Before
    public void setUp()
    {
        // These statics outlive each test, so they are cleared before the game starts. The
        // refused-install test relies on apiKey being null unless Initialise sets it.
        Core.apiKey = null;
        Support.delegate = null;
        Support.metadataCallback = null;
        game = TestGame.StartGame(null).get();
    }

    @Test
    public void installLoginOncePerIdCountsConversationAndSessionReachTheEngine()
    {
        Provider_HelpshiftBackend.Initialise("api-key", "mortar.helpshift.com", "mortar_app");
        assertEquals(List.of("api-key", "mortar.helpshift.com", "mortar_app"), List.of(Core.apiKey, Core.domain, Core.appId));

        Provider_HelpshiftBackend.SetUserId("player-7");
        assertEquals("player-7", Core.loggedInUserId);
        // After the recorded user is cleared, repeating the same id must not log in again, because
        // the backend skips an id it has already used.
        Core.loggedInUserId = null;
        Provider_HelpshiftBackend.SetUserId("player-7");
        assertNull("once per id", Core.loggedInUserId);

        Support.unreadCount = 2;
        Campaigns.unreadCount = 5;
        // Each count comes from its own class: support conversations give 2, campaigns news gives
        // 5.
        assertEquals(2, Provider_HelpshiftBackend.GetNotificationCount());
        assertEquals(5, Provider_HelpshiftBackend.GetNewsNotificationCount());

        Provider_HelpshiftBackend.ShowConversation();
        assertEquals("conversation", Support.lastShown);
        assertSame(game, Support.lastActivity);

        Support.delegate.sessionBegan();
        // EngineLog.Calls("On") matches every engine line starting with On, so exactly one such
        // callback must have run.
        assertEquals(List.of("OnSessionBegan()"), EngineLog.Calls("On"));
    }

    @Test
    public void refusedInstallIsOnlyLoggedAndTheCallbacksStillAskAndTellTheEngine() throws Exception
    {
        // Empty keys make the install be refused, which leaves apiKey null. The delegate and
        // metadata callback are still registered afterwards.
        Provider_HelpshiftBackend.Initialise("", "", "");
        assertNull(Core.apiKey);

        // The metadata callback asks the engine to update, then asks for its metadata and tag
        // counts. With both counts at zero, the result holds no metadata and no tags.
        Metadata metadata = Support.metadataCallback.call();
        assertEquals(0, metadata.metadata.size() + metadata.tags.length);
        List<String> lines = EngineLog.Lines();
        assertEquals(List.of("UpdateMetadata()", "GetMetadataCount()", "GetUserTagCount()"),
                lines.subList(lines.indexOf("UpdateMetadata()"), lines.size()));

        Support.delegate.sessionEnded();
        Support.delegate.newConversationStarted("hello");
        Support.delegate.userRepliedToConversation("more");
        Support.delegate.conversationEnded();
        // Of the four delegate calls, only the session end and the new conversation must reach the
        // engine as On lines.
        assertEquals(List.of("OnSessionEnded()", "OnNewConversationStarted()"), EngineLog.Calls("On"));
    }

    @Test
    public void eachScreenOpensWithTheEnginesPrivacyAndContactUsHiddenWhenAsked()
    {
        // True hides contact-us (NEVER), and false shows it (ALWAYS). Each screen also asks the
        // engine GetFullPrivacy once, so three screens give three calls.
        Provider_HelpshiftBackend.ShowFAQ(true);
        assertEquals("faqs", Support.lastShown);
        assertEquals(Support.EnableContactUs.NEVER, Support.lastConfig.enableContactUs);
        Provider_HelpshiftBackend.ShowFAQSection("s1", false);
        assertEquals("faqSection:s1", Support.lastShown);
        assertEquals(Support.EnableContactUs.ALWAYS, Support.lastConfig.enableContactUs);
        Provider_HelpshiftBackend.ShowFAQPage("q9", true);
        assertEquals("singleFaq:q9", Support.lastShown);
        assertEquals(Support.EnableContactUs.NEVER, Support.lastConfig.enableContactUs);
        assertFalse(Support.lastConfig.enableFullPrivacy);
        assertEquals(3, EngineLog.Calls("GetFullPrivacy()").size());

        Provider_HelpshiftBackend.ShowInbox();
        // The inbox opens through Campaigns, with the game screen as its activity.
        assertEquals("inbox", Campaigns.lastShown);
        assertSame(game, Campaigns.lastActivity);
    }
}
