package fr.zenberel.modules.login.core.model.config

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.io.Serializable

/**
 * A way to log in, typed by its "type" in the configuration JSON; unknown types are skipped.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Void::class)
@JsonSubTypes(
    JsonSubTypes.Type(value = InAppProvider::class, name = "inapp"),
    JsonSubTypes.Type(value = FacebookProvider::class, name = "facebook")
)
/**
 * With defaultImpl Void, Jackson reads a provider of a missing or unknown type as null instead of
 * throwing.
 */
abstract class Provider : Serializable
