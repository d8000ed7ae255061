/*
 * Holds the views of one dashboard tile in a RecyclerView and fills them from a WidgetHolder. The
 * constructors inflate a shared base layout, and optionally a specific layout inside it.
 * init(WidgetHolder) stores the holder and calls initContent, which passes the holder's title,
 * subtitle and TileView to init(String, String, TileView). That method shows or hides the name,
 * subtitle and icon views, then calls initBackground to set the image or color behind the tile.
 * Subclasses can override initContent, the loading indicator handling and the click hooks.
 */
package fr.zenberel.modules.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Default widget view holder
 *
 */
public class BaseWidgetView extends RecyclerView.ViewHolder {

    /**
     * The constructors never look up name, subName or icon. They stay null unless a subclass or
     * CustomWidgetView.initLayout assigns them, and every use below checks them for null first.
     */
    public TextView name;
    public TextView subName;
    public ImageView icon;
    /**
     * Looked up by id in the inflated view and null when there is no such child; initBackground,
     * init and setLoadingState all tolerate that.
     */
    public final ImageView background;
    public final ProgressBar loading;
    protected WidgetViewListener listener;

    protected WidgetHolder widgetHolder;

    /**
     * Inflates the base layout without attaching it to the parent, as RecyclerView expects of item
     * views. When viewLayoutResId is not 0, it then inflates that layout and attaches it inside
     * itemView, so itemView must be a ViewGroup.
     */
    public BaseWidgetView(ViewGroup parent, @LayoutRes final int viewLayoutResId){
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_common_base_widget, parent, false));
        if (viewLayoutResId != 0) {
            LayoutInflater.from(parent.getContext()).inflate(viewLayoutResId, (ViewGroup) itemView, true);
        }
    }

    public BaseWidgetView(View v) {
        super(v);
        background = v.findViewById(R.id.background);
        loading = v.findViewById(R.id.loading);
    }

    /**
     * Uses the image with center-crop when a request can be built; the early return keeps the
     * color fallback from clearing it. Otherwise it uses the tile color, or transparent when that
     * color is 0. On this fallback path tileView must be non-null.
     */
    protected void initBackground(ImageConfig backgroundImage, TileView tileView) {
        if(background != null) {
            if(backgroundImage != null) {
                // If we have a background image, we load it
                RequestCreator backgroundRequest = backgroundImage.load(background.getContext(), false);
                if(backgroundRequest != null) {
                    backgroundRequest.centerCrop().fit().noFade().into(background);
                    return;
                }
            }

            // A pending load for a previous tile would otherwise fill the background later.
            Picasso.get().cancelRequest(background);
            if (tileView.getBackgroundColor() != 0) {
                // Otherwise we fallback to the background color and dispose the image
                background.setImageDrawable(null);
                background.setBackgroundColor(tileView.getBackgroundColor());
            } else {
                background.setImageDrawable(null);
                background.setBackgroundColor(android.graphics.Color.TRANSPARENT);

            }
        }
    }

    /**
     * Final so the holder is always stored before initContent reads it; subclasses change the
     * content by overriding initContent instead.
     */
    public final void init(WidgetHolder widgetHolder) {
        this.widgetHolder = widgetHolder;
        initContent();
    }

    /**
     * A null or empty title or subtitle hides its view with GONE, so the view takes no space. When
     * no icon request can be built, any pending icon load is cancelled, so a recycled holder does
     * not later receive an earlier tile's icon. tileView is dereferenced whenever the icon or
     * background view exists.
     */
    public void init(String title, String subTitle, TileView tileView) {
        if (name != null) {
            if (StringUtils.hasLength(title)) {
                name.setTextColor(tileView.getTextColor());
                name.setText(title);
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }
        }

        if (subName != null) {
            if (StringUtils.hasLength(subTitle)) {
                subName.setText(subTitle);
                subName.setVisibility(View.VISIBLE);
            } else {
                subName.setVisibility(View.GONE);
            }
        }

        if (icon != null) {
            RequestCreator requester = (tileView.getIcon() == null) ? null : tileView.getIcon().load(icon.getContext(), true);
            if (requester != null) {
                requester.noFade().into(icon);
                icon.setVisibility(View.VISIBLE);
            } else {
                Picasso.get().cancelRequest(icon);
                icon.setVisibility(View.GONE);
            }
        }

        if (background != null) {
            initBackground(tileView.getBackgroundImage(), tileView);
        }
    }

    /**
     * Needs init(WidgetHolder) to have run first; before that widgetHolder is null.
     */
    protected void initContent() {
       init(widgetHolder.getTitle(), widgetHolder.getSubTitle(), widgetHolder.getTileView());
    }

    /**
     * Posts the change to the main thread, so any thread may call this. The visibility is applied
     * later even when the caller is already on the main thread.
     */
    public void setLoadingState(final boolean loadingState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.setVisibility(loadingState ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setWidgetViewListener(WidgetViewListener listener) {
        this.listener = listener;
    }

    public WidgetHolder getWidgetHolder() { return this.widgetHolder; }

    public interface WidgetViewListener {
        void onTileViewChanged();
    }

    /**
     * Default hooks: no custom click handling, and customClickActions does nothing.
     */
    public boolean hasCustomClickActions() {
        return false;
    }

    public void customClickActions(ModuleFragmentListener moduleActivity){

    }

    /**
     * Builds a new main-looper Handler on each call and posts the runnable to it.
     */
    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
