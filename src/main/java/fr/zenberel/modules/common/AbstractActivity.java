package fr.zenberel.modules.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.config.Config;

import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * Base of the activities hosting module fragments in R.id.container.
 */
public abstract class AbstractActivity extends AppCompatActivity implements ModuleFragmentListener {

    /**
     * Filled in by the generated subclass from the intent extras.
     */
    @Extra("sourceIdArg")
    protected long sourceId;
    @Extra("moduleTitleArg")
    protected String overidedTitle;
    /** when set, the fragment stack is emptied on the next resume */
    protected boolean clearFragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the source id again, keeping the injected value as the default when the extra is
        // absent.
        super.onCreate(savedInstanceState);
        // also for the activities without a generated subclass to inject it (AppSwitchActivity)
        sourceId = getIntent().getLongExtra("sourceIdArg", sourceId);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An activity that sets no content view of its own gets the default one (a container for its
        // fragments), then afterViews as the generated subclasses would call it.
        ViewGroup content = findViewById(android.R.id.content);
        // Only an activity whose content is still empty gets the default layout. One that set its
        // own view must call afterViews itself.
        if (content.getChildCount() == 0) {
            setContentView(R.layout.lp_common_activity);
            afterViews();
        }
    }

    protected void afterViews() {
        // Overridable method
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every factory is told about each resume, and about each pause below, in the configured
        // factory order.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onActivityPause(this);
        }
    }

    /**
     * Shows or hides the global loading indicator (view R.id.globalLoading of the activity layout, if any).
     */
    @UiThread
    public void setLoadingState(boolean active) {
        View loading = findViewById(R.id.globalLoading);
        if (loading != null) {
            loading.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the fragment in R.id.container.
     *
     * @param addToBackStack the previous fragment comes back on back press
     * @param animated       with a transition
     */
    @UiThread
    protected void startFragmentWithTag(String tag, Fragment fragment, boolean addToBackStack, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            // The same fade is used for enter, exit, pop-enter and pop-exit.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allows commits after the state is saved instead of throwing; such a transaction can be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void openFragment(AbstractModuleFragment fragment) {
        // A null tag means the fragment cannot be found by tag; it is always put on the back
        // stack.
        startFragmentWithTag(null, fragment, true, fragment.openWithAnimation());
    }

    @Override
    public void removeFragment(int back) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops at most back entries and stops early when the stack is empty; each pop is
        // asynchronous.
        for (int i = 0; i < back && fragmentManager.getBackStackEntryCount() > 0; i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void requestNavigationUpdate() {
        // Overridable method
    }
}
