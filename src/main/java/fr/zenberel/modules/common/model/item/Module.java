/*
 * A bare item whose only addition is a constructor that sets its id.
 */
package fr.zenberel.modules.common.model.item;

public class Module extends BaseItem {
    public Module() {
    }

    public Module(int moduleId) {
        setId(moduleId);
    }
}
