/*
 * Describes an external application by its Android package name, overriding the base validity
 * check so that validity depends only on that name being non-empty.
 */
package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.StringUtils;

public class ThirdPartyApplication extends BaseItem {
    private String androidPackageName;

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    @Override
    public boolean isValid() {
        // Item should have the android package name
        return StringUtils.hasLength(androidPackageName);
    }
}
