package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A filter offered by the configuration, of the kind named by its "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = FilterCalendarPredefined.class, name = "CALENDAR_PREDEFINED")})
public class Filter implements Serializable {
}
