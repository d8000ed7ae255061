/*
 * Fills the favourites list fragment from its arguments and its view, in lifecycle order. onCreate
 * registers this fragment on its own notifier and copies the source id, title and empty message
 * out of the arguments before the superclass's onCreate runs. onViewCreated fires the notifier,
 * and onViewChanged binds the list and swipe views and calls configureSwipeRefreshLayout.
 * onDestroyView clears those references, so they hold a view only between creation and
 * destruction.
 */
package fr.zenberel.modules.favourites.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.favourites.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FavoriteListFragment that reads the arguments and binds the list views, then configures the list
 * (which runs afterViews). Create it through builder().
 */
public final class FavoriteListFragment_ extends FavoriteListFragment implements HasViews, OnViewChangedListener {

    /**
     * injectFragmentArguments_ reads these keys. Whatever writes the arguments must use the same
     * strings, as the builder's emptyMessage does.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String EMPTY_MESSAGE_ARG = "emptyMessage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so the superclass already sees sourceId,
        // overrideTitle and emptyMessage there.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the superclass's onViewCreated, so binding happens on a complete view, and
        // again for every new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipe = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipe = hasViews.internalFindViewById(R.id.swipe);
        // Called only after both views are bound.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, or without a given key, the field keeps the value it had.
        if (args != null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(EMPTY_MESSAGE_ARG)) {
                emptyMessage = args.getParcelable(EMPTY_MESSAGE_ARG);
            }
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FavoriteListFragment> {

        @Override
        public FavoriteListFragment build() {
            FavoriteListFragment_ fragment_ = new FavoriteListFragment_();
            // args holds everything put through the builder's methods, including emptyMessage.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ emptyMessage(LocalizedString emptyMessage) {
            args.putParcelable(EMPTY_MESSAGE_ARG, emptyMessage);
            return this;
        }
    }
}
