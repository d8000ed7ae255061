/*
 * Callback contract for learning whether switching to an app succeeded or failed.
 */
package fr.zenberel.modules.appswitch;

import fr.zenberel.modules.common.model.item.App;

public interface AppSwitchInterface {

    void onAppSwitch(App app);

    void onAppSwitchFailed();

}
