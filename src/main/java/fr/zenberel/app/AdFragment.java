package fr.zenberel.app;

import fr.zenberel.modules.common.AbstractModuleFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Screen of an in-app ad. The ad service is outside the app, so AdManager never
 * has an ad due and this screen is never opened.
 */
@EFragment
public class AdFragment extends AbstractModuleFragment {
}
