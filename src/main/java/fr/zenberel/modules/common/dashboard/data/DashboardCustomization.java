package fr.zenberel.modules.common.dashboard.data;

/**
 * What the user may change on a dashboard: add and remove widgets (EDIT), reorder them (MOVE) or
 * nothing (OFF).
 */
public enum DashboardCustomization {
    EDIT,
    MOVE,
    /**
     * OFF also stops a long press from entering edit mode.
     */
    OFF
}
