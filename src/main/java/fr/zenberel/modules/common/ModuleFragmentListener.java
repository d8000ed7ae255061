package fr.zenberel.modules.common;

/**
 * Host of module fragments (the activities): opens and removes them and refreshes the navigation bars.
 */
public interface ModuleFragmentListener {

    void openFragment(AbstractModuleFragment fragment);

    /**
     * count is the number of back-stack entries to pop.
     */
    void removeFragment(int count);

    void requestNavigationUpdate();
}
