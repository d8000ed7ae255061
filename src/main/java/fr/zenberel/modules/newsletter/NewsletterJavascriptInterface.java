/*
 * Gives the newsletter page's JavaScript a registered() method that records the sign-up in the
 * preferences and then calls the base class's callback with no argument.
 */
package fr.zenberel.modules.newsletter;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.modules.ModuleType;

/**
 * Lets the sign-up page record the registration, which stops the newsletter prompt.
 */
public class NewsletterJavascriptInterface extends BaseJavascriptInterface {

    NewsletterJavascriptInterface(WebView webView) {
        super(webView, ModuleType.NEWSLETTER);
    }

    /**
     * The annotation is what exposes this method to the page's scripts through the WebView.
     */
    @JavascriptInterface
    public void registered() {
        NewsLetterUtil.setRegisteredToNewsletter(webView.getContext());
        callCallbackWithoutArg();
    }
}
