/*
 * Shows a PDF, either from a direct URL or from an article fetched by numeric id, by downloading
 * the file and drawing it in a PDFView. afterViews picks the path: a URL goes straight to loadPDF,
 * while an id goes through loadArticle to onArticleLoaded, which passes the article's link, name
 * and version to loadPDF. loadPDF stores these values, names the download after the URL's last
 * path segment and calls loadFile. loadFile follows the DownloadManager callbacks and calls
 * displayPDF once the file exists. A UIStateDelegate switches between the loading, data, empty and
 * error views, and the retry button re-runs whichever step failed.
 */
package fr.zenberel.components.pdf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;

public class PDFFragment extends AbstractModuleFragment{

    protected TextView loadingText;
    protected ProgressBar horizontalProgressBar;
    protected String id;
    protected String name;

    private String url;
    private String filename;
    private Article article;

    protected View loading;
    protected View empty;
    protected View error;
    protected View loadingLayout;
    protected View retryButton;
    protected View pdfContainer;

    protected PDFView pdfView;

    protected View buttonBar;

    private UIStateDelegate stateDelegate;

    private ArticleManager articleManager = new ArticleManager();
    private long articleId;
    private DownloadManager downloadManager;
    /**
     * Starts at "0" for direct URLs and is replaced by the article's version; loadPDF only stores
     * it.
     */
    private String version = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf, container, false);
    }


    @Override
    protected void setupTopBarConfig(Context context){
        super.setupTopBarConfig(context);
        topBarConfig.setTitle("PDF");
    }

    protected void afterViews() {

        downloadManager = new DownloadManager(getActivity());
        // id holds either a numeric article id or a direct URL; anything Long.parseLong rejects
        // is treated as the URL.
        try {
            articleId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            url = id;
        }
        Logger.debug("loading " + url + " " + name);

        // For example, id "42" sets articleId to 42 and leaves url null, so the article path runs.
        // A non-numeric id takes the direct-download path.
        if (StringUtils.hasLength(url)) {
            loadPDF(url,name,version);
        } else {
            loadArticle();
        }

    }

    private void loadArticle() {
        // While the article loads, the delegate switches between the loading view and
        // pdfContainer. A retry calls this method again, which builds a new delegate and a new
        // request.
        stateDelegate = new UIStateDelegate(loading,pdfContainer,empty,error,null);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        articleManager.retrieveArticle(new ApiCache.Callback<Article>() {
            @Override
            public void onDataRetrieved(Article data, DateTime creationTime, boolean fromCache, Exception exception) {
                PDFFragment.this.onArticleLoaded(data);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                PDFFragment.this.onArticleError();
            }
        },articleId);
    }

    protected void onArticleLoaded(Article article) {
        // The result can arrive after the fragment has lost its activity; it is then dropped and
        // no views are touched.
        if (getActivity() == null) {
            return;
        }

        // An article with no link is shown as the empty state instead of a PDF.
        if (StringUtils.hasLength(article.getLink())) {

            this.article = article;

            stateDelegate.setState(UIStateDelegate.UIState.DATA);

            Logger.debug("loading PDF " + article.getLink() + " " + article.getName()+ " " + article.getVersion());
            ButtonBarDelegate buttonBarDelegate = new ButtonBarDelegate();
            buttonBarDelegate.init(this, buttonBar, article,addToDashboardInterface);

            url = article.getLink();
            name = article.getName();
            version = article.getVersion();
            loadPDF(url,name,version);

            requestNavigationBarsUpdate();

        } else {
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
        }
    }

    protected void onArticleError() {
        if (getActivity() == null) {
            return;
        }

        stateDelegate.error();
        // Retry repeats the whole article request.
        retryButton.setOnClickListener(v -> loadArticle());
    }

    /**
     * Helper permettant de lancer le téléchargement du PDF
     */
    private void loadPDF(String url, String name, String version) {

        this.url = url;
        this.name = name;
        this.version = version;

        // The document name replaces the "PDF" title set in setupTopBarConfig.
        topBarConfig.setTitle(name);
        requestNavigationBarsUpdate();

        // The last path segment names the local file; for example, a URL ending in
        // "/files/guide.pdf" gives "guide.pdf". The same name is used later to check for and open
        // the download.
        filename = FilenameUtils.getName(url);

        pdfContainer.setVisibility(View.VISIBLE);

        // From here the delegate switches loadingLayout and pdfView instead of the article's
        // views. pdfContainer is made visible just before, so its children can appear.
        stateDelegate = new UIStateDelegate(loadingLayout,pdfView,empty,error,null);

        loadFile();
    }

    private boolean isDocumentCached(String prefix, String extension) {

        boolean found = false;
        File downloadDir = downloadManager.getDownloadDir();
        if (downloadDir != null) {

            String[] children = downloadDir.list((dir, filename) -> {
                int index = filename.lastIndexOf("_");

                if (index == -1) {
                    return false;
                }

                String s = filename.substring(0, index);
                String ext = FilenameUtils.getExtension(filename);
                Logger.debug(s + " " + ext);
                return s.equals(prefix) && extension.equals(ext);
            });

            if (children != null) {
                for(String child : children) {

                    if (child.equals(filename)) {
                        found = true;
                    } else {

                        downloadManager.delete(child);

                    }
                }
            }
        }

        return found;
    }

    /**
     * Downloads the PDF file and displays it once done
     */
    private void loadFile() {

        // Every attempt, including a retry, starts again from 0%.
        horizontalProgressBar.setProgress(0);
        loadingText.setText(getString(R.string.downloading_progress_percent,"0"));
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        downloadManager.setListener(new DownloadManager.DownloadListener() {

            @Override
            public void downloadProgressPercent(int percent) {
                if (horizontalProgressBar != null) {
                    // Reported values above 100 are capped: 130 shows as 100 on the bar and in the
                    // text.
                    percent = Math.min(percent, 100);
                    horizontalProgressBar.setProgress(percent);
                    loadingText.setText(getString(R.string.downloading_progress_percent,""+percent));
                }
            }

            @Override
            public void downloadFailed() {
                // A failure switches to the error state, and retry restarts the whole download.
                if (retryButton != null) {
                    stateDelegate.error();
                    retryButton.setOnClickListener(v -> loadFile());
                }
            }

            @Override
            public void downloadEnded() {

                if (retryButton != null) {

                    // The end of a download does not prove success, so the file is checked by
                    // name. If it is missing, an error is shown and retry downloads again.
                    if (downloadManager.fileIsDownloaded(filename)) {
                        displayPDF();
                    } else {
                        stateDelegate.error();
                        retryButton.setOnClickListener(v -> loadFile());
                    }
                }
            }
        });

        downloadManager.startDownloading(url,filename);
    }

    /**
     * Display the PDF file with package "com.github.barteksc.pdfviewer"
     */
    private void displayPDF() {

        try {
            // The file opens on its first page with swiping on. On any exception the error message
            // is shown, and retry only renders again without downloading again.
            pdfView.fromFile(new File(downloadManager.getFile(filename))).defaultPage(0).enableSwipe(true).load();
            stateDelegate.setState(UIStateDelegate.UIState.DATA);
        } catch (Exception e) {
            Logger.warn("Error loading PDF " + url);
            Logger.warn("Couldn't show PDF %s",e,filename);
            stateDelegate.error(getString(R.string.article_pdf_error_show));
            retryButton.setOnClickListener(v -> displayPDF());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pdfView != null) {
            // Frees the document held by the viewer when the fragment is destroyed.
            pdfView.recycle();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is added only once an article has loaded, when the app is not in kiosk
        // mode, and only if the menu does not already contain it, so rebuilding the menu never
        // adds a second one.
        if (article != null && !ClientConfig.getInstance().kiosk && (menu.findItem(R.id.menu_share) == null)) {
            MenuItem actionItem = menu.add(0, R.id.menu_share, 0, R.string.share);
            actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionItem.setIcon(R.drawable.lp_common_share);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share ){
            // Shares the current name and URL; after an article has loaded, these are the
            // article's name and link.
            ShareUtils.shareUrlOrText(getActivity(),name,url);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
