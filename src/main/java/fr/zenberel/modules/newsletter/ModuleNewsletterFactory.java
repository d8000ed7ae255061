package fr.zenberel.modules.newsletter;

import android.content.Context;
import android.webkit.WebView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.WebViewFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Newsletter module: the sign-up page of the source's "url" parameter, which tells the app through
 * lmp_newsletter.registered() once the user has signed up.
 */
public class ModuleNewsletterFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.NEWSLETTER;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The sign-up page shown is whatever the source's "url" parameter holds.
        return WebViewFragment_.builder().url(source.getString("url"));
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
        // A new interface is made for each web view, so registered() acts on that view's context
        // and callback.
        return new NewsletterJavascriptInterface(webView);
    }
}
