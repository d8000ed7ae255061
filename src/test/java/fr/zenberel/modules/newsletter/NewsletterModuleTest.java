package fr.zenberel.modules.newsletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The newsletter's answers kept in preferences, and its module as the bundled config gives it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class NewsletterModuleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadBundledConfig() throws Exception {
        Config.getInstance().registerFactories();
        Config config = Config.newInstance();
        try (InputStream in = context.getAssets().open("data_6736.xml")) {
            config.loadData(6736, in, context);
        }
        Config.setInstance(config);
    }

    @Test
    public void bundledConfigGivesTheNewsletterModuleItsSignUpPage() {
        assertTrue(Config.getInstance().isModuleAvailable(ModuleType.NEWSLETTER));
        Source source = Config.getInstance().getFirstSourceForKey(ModuleType.NEWSLETTER);
        assertEquals(ModuleType.NEWSLETTER, source.getFactory().getType());
        assertEquals("https://appli.example/zenberel/api/newsletter/6736/", source.getString("url"));
    }

    @Test
    public void noStopsThePromptForGood() {
        assertTrue(NewsLetterUtil.stillWantsToSeePopup(context));
        NewsLetterUtil.userDontWantToSeePopupAnymore(context);
        assertFalse(NewsLetterUtil.stillWantsToSeePopup(context));
        assertFalse(NewsLetterUtil.hasRegisteredToNewsletter(context));
    }

    @Test
    public void signUpPageRecordsTheRegistrationThroughItsBridge() {
        WebView webView = new WebView(context);
        NewsletterJavascriptInterface bridge = (NewsletterJavascriptInterface) Config.getInstance()
                .getModuleFactory(ModuleType.NEWSLETTER).getJavascriptInterface(webView);
        assertEquals("lmp_newsletter", bridge.getInterfaceName());
        assertFalse(NewsLetterUtil.hasRegisteredToNewsletter(context));
        bridge.registered();
        assertTrue(NewsLetterUtil.hasRegisteredToNewsletter(context));
        assertTrue(NewsLetterUtil.stillWantsToSeePopup(context));
    }
}
