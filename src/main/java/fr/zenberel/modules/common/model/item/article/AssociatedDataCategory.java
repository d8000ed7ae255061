/*
 * Holds one category of associated items: an id, a name read from the JSON key "category", and its
 * list of BaseItem entries, exposed through getters only.
 */
package fr.zenberel.modules.common.model.item.article;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.ArrayList;

/**
 * Class representing categories of a rich editing
 */
public class AssociatedDataCategory implements java.io.Serializable {
    private long id;
    @JsonProperty("category")
    private String name;
    private ArrayList<BaseItem> data;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made by callers alter this category.
     */
    public ArrayList<BaseItem> getData() {
        return data;
    }
}
