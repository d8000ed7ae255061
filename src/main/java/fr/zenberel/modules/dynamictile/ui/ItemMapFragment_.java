/*
 * Binds the map fragment's item block once its view exists, then runs afterViews. onCreate
 * registers this fragment on its own notifier, onViewCreated fires that notifier, and
 * onViewChanged does the binding. onDestroyView drops the view references, so each new view gets
 * fresh lookups and another afterViews.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.dynamictile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ItemMapFragment that binds the item block and runs afterViews once the view exists.
 */
public final class ItemMapFragment_ extends ItemMapFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while super.onCreate runs, and the previous one
        // is put back afterwards. Listeners registered during creation therefore land here and
        // nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Null before onCreateView and after onDestroyView, so lookups made then find nothing.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        itemBlock = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        itemBlock = hasViews.internalFindViewById(R.id.itemBlock);
        afterViews();
    }
}
