package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered 304 Not Modified but no cached data is available.
 */
public class InvalidCacheException extends RestException {
}
