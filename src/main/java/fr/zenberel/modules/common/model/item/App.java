/*
 * An item carrying an id and, through the second constructor only, another item to start with.
 */
package fr.zenberel.modules.common.model.item;

public class App extends BaseItem {
    private BaseItem startItem;

    public App(long id)
    {
        this.id = id;
    }

    public App(long id, BaseItem startItem)
    {
        this(id);
        this.startItem = startItem;
    }

    public BaseItem getStartItem() {
        return startItem;
    }
}
