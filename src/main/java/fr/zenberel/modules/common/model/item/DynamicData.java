/*
 * A serializable holder for a single title string, exposed only through a getter.
 */
package fr.zenberel.modules.common.model.item;

public class DynamicData implements java.io.Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
