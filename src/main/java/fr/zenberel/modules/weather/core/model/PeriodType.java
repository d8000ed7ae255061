package fr.zenberel.modules.weather.core.model;

/**
 * Part of a forecast day.
 */
public enum PeriodType {
    /**
     * By default Jackson matches constant names, so renaming one changes which JSON values it
     * reads.
     */
    DAY,
    NIGHT
}
