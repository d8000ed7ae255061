/*
 * Extends FullWeatherFragment with the wiring its annotations ask for. In onCreate the fragment
 * arguments are copied into fields and the WeatherManager instance is fetched; once the view
 * exists the annotated views are looked up and afterViews runs. A notifier owned by this fragment
 * carries the view-created event to onViewChanged. Methods that touch the screen are routed to the
 * main thread and dropped once the view is destroyed, which viewDestroyed_ tracks. A nested
 * builder writes arguments under the same keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.weather.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.WeatherManager_;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Weather;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class FullWeatherFragment_ extends FullWeatherFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ repeat the same strings as literals,
     * so a key changed here must be changed there too.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String DISPLAY_TYPE_ARG = "displayType";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    /**
     * Made the current notifier during onCreate so that listeners registered then are told when
     * this fragment's view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true so calls arriving before onCreateView are dropped; set false there and true
     * again in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previously current notifier is saved and restored around init_, so the registration
        // inside init_ lands on this fragment's notifier and not on the one that was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, that is before onCreateView or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the fragment's layout when the parent class creates no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_weather, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so the destroyed view is not kept; onViewChanged fills them
        // again for the next view.
        contentView_ = null;
        recyclerView = null;
        forecasts = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs before super.onCreate, so the manager is set well before afterViews calls it.
        weatherManager = WeatherManager_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier after the parent's onViewCreated reaches onViewChanged, so
        // afterViews runs only once the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FullWeatherFragment_.FragmentBuilder_ builder() {
        return new FullWeatherFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> clazz) {
        // Returns null for a class never stored, since the map lookup finds nothing.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be bound before afterViews, which uses them at once.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        forecasts = ((ViewGroup) hasViews.internalFindViewById(R.id.forecasts));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments every field keeps its default; each key is read only when present, so
        // a missing key never overwrites a value.
        if (args_!= null) {
            if (args_.containsKey("sourceIdArg")) {
                sourceId = args_.getLong("sourceIdArg");
            }
            if (args_.containsKey("moduleTitleArg")) {
                overrideTitle = args_.getString("moduleTitleArg");
            }
            if (args_.containsKey("moduleTopImage")) {
                topImage = args_.getString("moduleTopImage");
            }
            if (args_.containsKey("moduleFragmentArg")) {
                moduleMessage = args_.getParcelable("moduleFragmentArg");
            }
            if (args_.containsKey("customizable")) {
                isCustomizable = args_.getBoolean("customizable");
            }
            if (args_.containsKey("analytics")) {
                analytics = args_.getString("analytics");
            }
            if (args_.containsKey("themeId")) {
                themeId = args_.getInt("themeId");
            }
            // Read with getSerializable and cast, matching the builder's putSerializable.
            if (args_.containsKey("displayType")) {
                displayType = ((DisplayType) args_.getSerializable("displayType"));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if the view is alive; from any other thread it
        // is posted to the main thread with no delay, and the view check is made when it runs
        // because the view may be destroyed in between. Each method below follows the same
        // pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!FullWeatherFragment_.this.viewDestroyed_) {
                        FullWeatherFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!FullWeatherFragment_.this.viewDestroyed_) {
                        FullWeatherFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int tapEventIndex, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, tapEventIndex, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!FullWeatherFragment_.this.viewDestroyed_) {
                        FullWeatherFragment_.super.redirectDataModel(item, tapEventIndex, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Retrieval callbacks may arrive on any thread; a response that arrives after onDestroyView is
     * dropped, so the parent never uses the nulled views.
     */
    @Override
    public void onDataRetrieved(final Weather data, final DateTime expirationDate, final boolean wasInCache, final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, expirationDate, wasInCache, exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!FullWeatherFragment_.this.viewDestroyed_) {
                        FullWeatherFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, exception);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!FullWeatherFragment_.this.viewDestroyed_) {
                        FullWeatherFragment_.super.onDataNotRetrieved(exception);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Collects arguments in a Bundle, and build creates this subclass with them so the fields
     * above are filled in onCreate; each setter returns the builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FullWeatherFragment_.FragmentBuilder_ , FullWeatherFragment>
    {


        @Override
        public FullWeatherFragment build() {
            FullWeatherFragment_ fragment_ = new FullWeatherFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FullWeatherFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public FullWeatherFragment_.FragmentBuilder_ displayType(DisplayType displayType) {
            args.putSerializable("displayType", displayType);
            return this;
        }

    }

}
