/*
 * Models one row of the checkable category list. The id, title and icon url are fixed, and the
 * checked flag changes as the user taps the row.
 */
package fr.zenberel.modules.common.category.checkable;

/**
 * A category of the checkable chooser: id, title, optional icon url and checked state.
 */
public class CategoryCheckable {

    private final String id;
    private final String title;
    private final String iconUrl;
    /**
     * This is the only mutable field. The list toggles it in place and reads it back when the user
     * validates, so the selection lives here and not in the checkbox view.
     */
    private boolean checked;

    public CategoryCheckable(String id, String title, String iconUrl, boolean checked) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
