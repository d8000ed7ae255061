package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * Postal address of an item.
 */
public class Address implements Serializable {
    private String street;
    private String zipCode;
    private String city;

    public boolean isFilled() {
        return StringUtils.hasLength(street) || StringUtils.hasLength(zipCode) || StringUtils.hasLength(city);
    }

    /**
     * "street, zipCode city" with the missing parts left out.
     */
    public String toFormattedString() {
        StringBuilder town = new StringBuilder();
        if (StringUtils.hasLength(zipCode)) {
            town.append(zipCode.trim());
        }
        if (StringUtils.hasLength(city)) {
            if (town.length() > 0) {
                town.append(' ');
            }
            town.append(city.trim());
        }
        StringBuilder result = new StringBuilder();
        if (StringUtils.hasLength(street)) {
            result.append(street.trim());
        }
        if (town.length() > 0) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(town);
        }
        return result.toString();
    }
}
