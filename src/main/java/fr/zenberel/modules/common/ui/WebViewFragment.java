/*
 * Fragment that shows a web page. afterViews enables JavaScript and DOM storage, adds each
 * JavaScript bridge returned by the configured module factories under the bridge's own name, and
 * loads url after StringUtils.getTransformedUri. Link navigation goes through openOutside, which
 * keeps http and https pages in the WebView and sends other links to the deep-link analyser or the
 * device's apps. The back key first walks the WebView history, then falls back to the base
 * fragment's handling.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.deeplink.DeepLinkAnalyser;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Web page screen. Every module factory may give a JavaScript bridge ("lmp_<module key>") to the page.
 */
@EFragment
public class WebViewFragment extends AbstractModuleFragment {

    @FragmentArg
    String url;
    @FragmentArg
    boolean alwaysHideActionBar;

    @ViewById
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated in a wrapper of the activity: the bridges find their activity as the base context of the
        // WebView's context.
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_webview);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // When the flag is false, the top bar is left as the base class configured it.
        if (alwaysHideActionBar) {
            topBarConfig.setVisible(false);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @AfterViews
    void afterViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            BaseJavascriptInterface javascriptInterface = factory.getJavascriptInterface(webView);
            // A null bridge means that factory offers nothing to the page; it is skipped.
            if (javascriptInterface != null) {
                webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getInterfaceName());
            }
        }
        // Returning true from this client cancels the load in the WebView; returning false lets
        // the WebView load the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }
        });
        // Loading through loadUrl does not pass through shouldOverrideUrlLoading, so the first URL
        // is loaded whatever its scheme.
        webView.loadUrl(StringUtils.getTransformedUri(url));
    }

    /**
     * Web pages stay in the WebView; an app link opens its item, any other link (tel:, mailto:, market:...)
     * goes to the apps of the device.
     */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        // The scheme comparison is case-sensitive, and a link with no scheme gives null; both
        // cases go on to the deep-link and browser branch.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        BaseItem item = null;
        try {
            // A link the analyser throws on is logged and treated like an unknown link, so it goes
            // to launchWebBrowser.
            item = DeepLinkAnalyser.analyse(uri);
        } catch (Exception e) {
            Logger.warn("Cannot read link " + uri, e);
        }
        if (item != null) {
            redirectDataModel(item);
        } else {
            IntentUtils.launchWebBrowser(getContext(), uri.toString());
        }
        // True in both branches, so the WebView never loads these links itself.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // After onDestroyView, webView is null, and back handling goes straight to the base
        // fragment.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
