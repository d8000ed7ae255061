package fr.zenberel.modules.common;

/**
 * Display settings handed to the factories when they build or bind a module icon.
 */
public class BaseViewConfig {
}
