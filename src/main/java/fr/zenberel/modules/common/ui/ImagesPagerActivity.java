/*
 * Shows the image URLs passed as extras in a horizontal list that snaps one page at a time,
 * starting at the clicked image. A dot indicator follows the page each time scrolling stops. The
 * share menu appears when requested and outside kiosk mode. Sharing downloads the visible image on
 * a background thread, writes it as a JPEG into the share file and offers it to other apps. Extras
 * and views are injected by AndroidAnnotations before afterViews() runs.
 */
package fr.zenberel.modules.common.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen images, swiped one by one from the clicked one, with a page indicator and an optional share
 * menu.
 */
@EActivity(R.layout.lp_common_images_pager)
public class ImagesPagerActivity extends AppCompatActivity {

    /**
     * Read without a null check in afterViews, which adds every URL and uses its size for the
     * indicator.
     */
    @Extra
    ArrayList<String> urls;
    /**
     * Index into urls of the first image shown, and the fallback for sharing when no page is
     * visible.
     */
    @Extra
    int clickedPosition;
    @Extra
    boolean menuShareIsPresent;

    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView pager;
    @ViewById
    Indicator indicator;

    private LinearLayoutManager layoutManager;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        // An empty title leaves only the close icon, which finishes the activity.
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.lp_common_close);
        toolbar.setNavigationOnClickListener(v -> finish());

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // The snap helper makes a fling stop with one image in place, turning the plain
        // RecyclerView into page-by-page swiping.
        new PagerSnapHelper().attachToRecyclerView(pager);
        ImageAdapter adapter = new ImageAdapter();
        adapter.addAll(urls);
        pager.setAdapter(adapter);
        // Jumps straight to the clicked image without animating through the earlier ones.
        pager.scrollToPosition(clickedPosition);

        indicator.setColor(Color.WHITE);
        indicator.setNumberOfIndicator(urls.size());
        indicator.setPosition(clickedPosition);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Updated only when scrolling stops, so the indicator shows the page the list
                    // settled on after snapping.
                    indicator.setPosition(layoutManager.findFirstVisibleItemPosition());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share entry needs both the extra and a non-kiosk configuration.
        if (menuShareIsPresent && !ClientConfig.getInstance().kiosk) {
            getMenuInflater().inflate(R.menu.lp_common_share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuShare) {
            int position = layoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition gives -1 when nothing is laid out; the clicked position
            // is then used, so a share tapped before the first layout shares the image at
            // clickedPosition.
            shareImage(urls.get(position < 0 ? clickedPosition : position));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the image into the shared files, then offers it to the other apps.
     */
    @Background
    void shareImage(String url) {
        try {
            // Picasso's get() downloads synchronously and blocks, which is why shareImage runs in
            // the background.
            Bitmap bitmap = Picasso.get().load(url).get();
            // The same file name is used every time, so each share overwrites the previous image.
            File file = ShareUtils.getShareFile(this, "image.jpg");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90; try-with-resources closes the stream before the file is
                // shared.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ShareUtils.shareFile(this, null, null, file, ShareUtils.CONTENT_TYPE_IMAGES);
        } catch (Exception e) {
            // Any failure in download, writing or sharing is only logged.
            Logger.warn("Cannot share " + url, e);
        }
    }

    /**
     * Each page's view is the inflated item layout itself, cast to ImageView when bound, so that
     * layout's root must be an ImageView.
     */
    private static class ImageAdapter extends ArrayListRecyclerAdapter<String, RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lp_common_images_pager_item, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Picasso loads each URL into the reused view and drops an earlier request made for
            // the same view.
            Picasso.get().load(getItem(position)).into((ImageView) holder.itemView);
        }
    }
}
