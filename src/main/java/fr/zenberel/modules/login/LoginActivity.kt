/*
 * Reads the source id and fullscreen flag from the launch extras, shows that source's own fragment
 * in afterViews, and finishes instead of popping fragments.
 */
package fr.zenberel.modules.login

import android.view.WindowManager
import fr.zenberel.modules.common.AbstractActivity
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.config.Config
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

/**
 * Full-screen host of the login screen of the login source sourceIdToLaunch (from the settings); closes when the
 * login screen is done.
 */
@EActivity
open class LoginActivity : AbstractActivity() {

    @Extra("sourceIdToLaunch")
    @JvmField
    protected var sourceIdToLaunch: Long = 0L

    @Extra("fullscreenMode")
    @JvmField
    protected var fullscreenMode: Boolean = false

    /**
     * Runs once the content view is set. Fullscreen is applied before the fragment is added.
     */
    override fun afterViews() {
        if (fullscreenMode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            supportActionBar?.hide()
        }
        val source = Config.getInstance().getSource(sourceIdToLaunch)
        // When the configuration has no source for the id, the screen closes with nothing shown.
        if (source == null) {
            finish()
            return
        }
        startFragmentWithTag(null, source.factory.getFragmentBuilder(this, source).build(), false, false)
    }

    /**
     * Any request to remove a fragment closes the whole activity, whatever back is.
     */
    override fun removeFragment(back: Int) {
        finish()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // The fragment in the container may handle back first. Otherwise the default back handling
        // runs.
        if (fragment is AbstractModuleFragment && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
