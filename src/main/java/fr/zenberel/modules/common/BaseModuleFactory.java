package fr.zenberel.modules.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationItem;
import fr.zenberel.modules.common.navigation.StaticModuleIcon;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.utils.TextViewDrawableTarget;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

public abstract class BaseModuleFactory {

    /**
     * Get ModuleType
     *
     * @return ModuleType
     */
    public abstract ModuleType getType();

    /**
     * Start module
     *
     * @param item   item instance
     * @param action action instance
     */
    public Object startModule(Context context, BaseItem item, Action action) {
        return null;
    }

    /**
     * Build Fragment builder
     *
     * @param context context instance
     * @param source  source instance
     */
    protected abstract FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source);

    /**
     * Get customizable Intent builder
     *
     * @param context context instance
     * @param holder  holder instance
     */
    public IntentBuilder<? extends ActivityIntentBuilder<?>> getCustomizableIntentBuilder(Context context, WidgetHolder holder) {
        // This reads the source before the subclass hook runs. A holder without a source fails
        // here.
        Source source = holder.getSource();
        IntentBuilder<? extends ActivityIntentBuilder<?>> intentBuilder = buildCustomizableIntentBuilder(context, source);
        // A null builder means the module has no customisation screen. Callers must handle null.
        if (intentBuilder != null) {
            intentBuilder.extra("moduleTitleArg", holder.getName());
            intentBuilder.extra("sourceIdArg", source.getId());
            intentBuilder.extra("widgetIdArg", holder.getId());
        }
        return intentBuilder;
    }

    /**
     * Build customizable Intent builder
     *
     * @param context context instance
     * @param source  source instance
     */
    protected IntentBuilder<? extends ActivityIntentBuilder<?>> buildCustomizableIntentBuilder(Context context, Source source) {
        return null;
    }

    /**
     * Get Fragment builder
     *
     * @param context context instance
     * @param source  source instance
     */
    public final FragmentBuilder<?, ? extends AbstractModuleFragment> getFragmentBuilder(Context context, Source source) {
        // Authenticated sources are gated by the first source that provides LoginInterface. If no
        // such source exists, the module opens with no login check.
        if (source.isAuthenticated()) {
            Source loginSource = Config.getInstance().getFirstSourceWithInterface(LoginInterface.class);
            if (loginSource != null) {
                LoginInterface loginInterface = (LoginInterface) loginSource.getFactory();
                if (!loginInterface.isConnected()) {
                    // While logged out, the login screen is shown instead, with this source's id,
                    // and null is returned. Callers must treat null as "already handled".
                    Config.showUi(context, loginInterface.getLoginFragment(context, loginSource, source.getId(), true));
                    return null;
                }
            }
        }

        FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder = buildFragmentBuilder(context, source);
        if (fragmentBuilder != null) {
            // The title argument is set here rather than in passArgs, so it stays present even
            // when a subclass overrides passArgs.
            fragmentBuilder.arg("moduleTitleArg", source.getName());
            passArgs(fragmentBuilder, source);
        }
        return fragmentBuilder;
    }

    /**
     * Add args to the FragmentBuilder
     *
     * @param fragmentBuilder fragment builder instance
     * @param source          source instance
     */
    protected void passArgs(FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder, Source source) {
        fragmentBuilder.arg("sourceIdArg", source.getId());
        // LocalizedString is both Parcelable and Serializable; the cast picks the Parcelable arg.
        fragmentBuilder.arg("moduleFragmentArg", (Parcelable) source.getLocalizedString("moduleMessage"));
        fragmentBuilder.arg("analytics", source.getAnalytics());
        fragmentBuilder.arg("customizable", source.isCustomizable());
        fragmentBuilder.arg("moduleTopImage", source.getTopImage());
        fragmentBuilder.arg("themeId", source.getThemeId());
    }

    /**
     * Get WidgetView from WidgetHolder
     *
     * @param holder    WidgetHolder instance
     * @param container container group instance
     * @return BaseWidgetView
     */
    public BaseWidgetView getWidgetView(WidgetHolder holder, ViewGroup container) {
        BaseWidgetView widgetView = null;
        // A render view of 0 means there is no dynamic view. A subclass that returns null also
        // falls back to the static tile layout.
        if (holder.getRenderView() != 0) {
            widgetView = buildDynamicWidgetView(holder, container);
        }
        if (widgetView == null) {
            widgetView = new StaticWidgetView(container, holder.getTileView().getLayoutId());
        }
        widgetView.init(holder);
        return widgetView;
    }

    /**
     * Build dynamic WidgetView
     *
     * @param holder    WidgetHolder instance
     * @param container group container
     */
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup container) {
        return null;
    }

    /**
     * Start module fragment
     *
     * @param source   source instance
     * @param listener listener instance
     */
    public void startModule(Source source, ModuleFragmentListener listener) {
        // The listener must be an Activity, or this cast throws. A null builder, for example when
        // login is pending, opens nothing.
        FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder = getFragmentBuilder((Activity) listener, source);
        if (fragmentBuilder == null) {
            return;
        }
        listener.openFragment(fragmentBuilder.build());
    }

    public void initialize(Context context) {
        // Overridable method
    }

    /**
     * Get module generic view type
     *
     * @param baseViewConfig base view conf instance
     * @param object         object instance
     */
    public int getGenericViewType(BaseViewConfig baseViewConfig, Object object) {
        if (object instanceof ConfigHolder) {
            // The returned layout id is also used as the view type. createGenericViewHolder relies
            // on these same two ids.
            return R.layout.lp_config_sliding_menu_item;
        }
        return R.layout.lp_common_navbar_icon;
    }

    /**
     * Create generic ViewHolder
     *
     * @param parent   group container
     * @param viewType viewType
     */
    public BaseClickableViewHolder createGenericViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.lp_config_sliding_menu_item) {
            return new StaticMenuItemHolder(parent);
        } else {
            return new StaticModuleIcon(parent, R.layout.lp_common_navbar_icon);
        }
    }

    /**
     * Bind ViewHolder
     *
     * @param holder         BaseClickableViewHolder instance
     * @param baseViewConfig base view config instance
     * @param item           item instance
     */
    public void bindGenericViewHolder(BaseClickableViewHolder holder, final BaseViewConfig baseViewConfig, final Object item) {

        if (item instanceof MenuModuleHolder) {
            final MenuModuleHolder menuModuleHolder = (MenuModuleHolder) item;
            // Each item type assumes the holder type that createGenericViewHolder built for it.
            // Using any other pairing throws ClassCastException.
            final StaticMenuItemHolder vh = (StaticMenuItemHolder) holder;
            vh.title.setText(menuModuleHolder.getTitle());
            // The icon colour is taken from the selection state at bind time. A later change of
            // selection needs a rebind.
            int color = vh.itemView.isSelected() ? menuModuleHolder.getColorSelected() : menuModuleHolder.getColorDefault();
            final TextViewDrawableTarget target = new TextViewDrawableTarget(vh.title, color);
            final RequestCreator creator = menuModuleHolder.getIcon().load(vh.title.getContext(), true);
            if (creator != null) {
                creator.into(target);
            } else {
                // Clears any drawable left over from the recycled holder's previous item.
                vh.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (vh.itemView.isSelected()) {
                vh.title.setTextColor(menuModuleHolder.getColorSelected());
            } else {
                vh.title.setTextColor(menuModuleHolder.getColorDefault());
            }
        } else if (item instanceof Config.BarIcon) {
            Config.BarIcon barIcon = (Config.BarIcon) item;
            final StaticModuleIcon vh = (StaticModuleIcon) holder;
            RequestCreator creator = barIcon.icon.load(vh.icon.getContext(), true);
            if (creator != null) {
                creator.into(vh.icon);
            } else {
                // Clears any image left over from the recycled holder's previous item.
                vh.icon.setImageDrawable(null);
            }
            vh.icon.setContentDescription(barIcon.getSource().getName());
        }
    }

    /**
     * Get the JavascriptInterface
     *
     * @param webView webView instance
     */
    public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
        return null;
    }

    /**
     * Get all module settings
     *
     * @param activity activity instance
     * @param source   source instance
     */
    public List<SettingsItem> getModuleSettings(Activity activity, Source source) {
        return null;
    }

    /**
     * Get all module type settings
     *
     * @param activity activity instance
     */
    public List<SettingsItem> getModuleTypeSettings(Activity activity) {
        return null;
    }

    /**
     * Get WidgetCustomizationInformation
     *
     * @param context context instance
     * @param holder  holder instance
     */
    public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder holder) {
        return null;
    }

    /**
     * Call on every activity resume
     *
     * @param activity activity instance
     */
    public void onActivityResume(Activity activity) {
        // Overridable method
    }

    /**
     * Call on every activity pause
     *
     * @param activity activity instance
     */
    public void onActivityPause(Activity activity) {
        // Overridable method
    }

    /**
     * Call on app created
     *
     * @param application applicationInstance
     */
    public void onAppCreate(Application application) {
        // Overridable method
    }
}
