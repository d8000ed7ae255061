/*
 * Fragment that shows its title argument in the top bar and renders its content argument as HTML
 * in a WebView. Both arguments are copied into the fields during onCreate, before
 * setupTopBarConfig and afterViews read them.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.webkit.WebView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Screen showing a text (plain or HTML) in the theme's fonts and colours, under a title.
 */
@EFragment(R.layout.lp_common_simple_text)
public class SimpleTextFragment extends AbstractModuleFragment {

    @FragmentArg
    String title;
    @FragmentArg
    String content;

    @ViewById(R.id.content)
    WebView contentView;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // With no title argument this is null and is passed on unchanged.
        topBarConfig.setTitle(title);
    }

    @AfterViews
    void afterViews() {
        String html = StringUtils.buildHTML(contentView.getContext(), content, 0);
        contentView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
}
