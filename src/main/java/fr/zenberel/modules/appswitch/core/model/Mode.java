/*
 * Two display modes that choose between the city and mountain texts of the switch screen.
 */
package fr.zenberel.modules.appswitch.core.model;

public enum Mode {
	CITY, MOUNTAIN,
}
