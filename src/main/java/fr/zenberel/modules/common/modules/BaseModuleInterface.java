package fr.zenberel.modules.common.modules;

/**
 * Marker for the extra contracts a module factory can offer to other modules; Config finds the
 * source of such a factory with getFirstSourceWithInterface.
 */
public interface BaseModuleInterface {
}
