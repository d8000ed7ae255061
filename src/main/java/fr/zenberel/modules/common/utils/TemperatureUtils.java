/*
 * Converts Celsius to Fahrenheit: 100 gives 100 × 9 / 5 + 32 = 212.
 */
package fr.zenberel.modules.common.utils;

public class TemperatureUtils {

    public static float fromCelsiusToFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }
}
