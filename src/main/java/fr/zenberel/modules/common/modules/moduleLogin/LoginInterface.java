package fr.zenberel.modules.common.modules.moduleLogin;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.BaseModuleInterface;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Login module contract: gates the sources marked authenticated.
 */
public interface LoginInterface extends BaseModuleInterface {

    /**
     * Whether a user session is open, which gates sources marked authenticated.
     */
    boolean isConnected();

    /**
     * The login screen, which opens sourceIdToLaunch once the user is connected; null when the
     * module has none.
     */
    FragmentBuilder<?, ? extends AbstractModuleFragment> getLoginFragment(Context context, Source loginSource, long sourceIdToLaunch, boolean displayInformationMessage);
}
