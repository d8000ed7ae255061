/*
 * Renders the article's HTML description in a WebView under a styled section header, but only when
 * a description exists and the stub is still available. Link taps in the main frame are handed to
 * the article fragment as a new Network screen instead of loading in place. When a page opens a
 * new window, it gets a temporary popup WebView. The popup's first navigation is sent to the
 * external browser, and then the popup is removed and destroyed.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;

public class DescriptionDelegate extends BlockDelegate {

    private final ArticleFragment articleFragment;

    public DescriptionDelegate(Article article, ViewStub viewStub, ArticleFragment articleFragment) {
        super(article, viewStub);
        this.articleFragment = articleFragment;
    }

    public void init(Context context) {
        if (!StringUtils.isEmpty(article.getDescription())
                && viewStub != null && viewStub.get() != null) {
            final View view = viewStub.get().inflate();
            final TextView header = (TextView) view.findViewById(R.id.header);
            applySectionStyle(header, R.string.article_section_description);
            final WebView webView = (WebView) view.findViewById(R.id.description);
            webView.setWebViewClient(new WebViewClient() {
                @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // A main-frame navigation becomes an in-app Network screen titled with the
                    // fragment's top bar title. Returning true stops the WebView from loading the
                    // URL itself. Sub-frame loads, such as iframes, return false and load
                    // normally.
                    if (request.isForMainFrame()) {
                        articleFragment.redirectDataModel(
                                new Network(articleFragment.getTopBarConfig().getTitle(),
                                        request.getUrl().toString(), false
                                )
                        );
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Without multiple-window support the WebView never calls onCreateWindow, so
            // target=_blank links and window.open would not reach the popup handling below.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                                        Message resultMsg) {
                    // The popup is attached to the page's WebView and handed back through the
                    // transport message; the WebView then loads the new window into it.
                    WebView popup = new WebView(view.getContext());
                    view.addView(popup);
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
                    resultMsg.sendToTarget();

                    popup.setWebViewClient(new WebViewClient() {
                        // The popup exists only to catch the URL. On its first navigation the URL
                        // opens in the browser, and the popup is detached from its parent and
                        // destroyed.
                        @Override public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                            IntentUtils.launchWebBrowser(webView.getContext(), request.getUrl().toString());
                            view.removeView(popupView);
                            popupView.destroy();
                            return true;
                        }
                    });

                    return true;
                }
            });
            // The asset base URL lets relative references in the generated HTML resolve against
            // the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    StringUtils.buildHTML(context, article.getDescription(), 0), "text/html", "utf-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
