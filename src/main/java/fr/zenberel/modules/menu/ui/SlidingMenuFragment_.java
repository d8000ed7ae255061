/*
 * Subclass of SlidingMenuFragment that does its annotation wiring. onCreate makes this fragment's
 * notifier current while init_ registers with it; onViewCreated fires that notifier, and
 * onViewChanged then looks up menuList in the content view and calls afterViews. The content view
 * is kept in contentView_ so internalFindViewById can search it, and onDestroyView clears it along
 * with menuList. builder() returns a builder whose build makes this subclass.
 */
package fr.zenberel.modules.menu.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.menu.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class SlidingMenuFragment_
    extends SlidingMenuFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Null outside the span from onCreateView to onDestroyView; internalFindViewById then finds
    // nothing.
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current for the registration in init_, then puts back
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout of @EFragment is inflated only when it
        // returns null.
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        if (superView != null) {
            contentView_ = superView;
        } else {
            contentView_ = inflater.inflate(R.layout.lp_menu_sliding, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the list is not held once its view is gone; the next onViewChanged looks it
        // up again.
        menuList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SlidingMenuFragment_.FragmentBuilder_ builder() {
        return new SlidingMenuFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up before afterViews, which uses menuList at once; the cast expects the view with
        // id menuList in the layout to be a RecyclerView.
        menuList = ((RecyclerView) hasViews.internalFindViewById(R.id.menuList));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SlidingMenuFragment_.FragmentBuilder_, SlidingMenuFragment>
    {

        @Override
        public SlidingMenuFragment build() {
            // The subclass is made so that the wiring here runs; the builder's arguments are
            // attached as they are.
            SlidingMenuFragment_ fragment_ = new SlidingMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
