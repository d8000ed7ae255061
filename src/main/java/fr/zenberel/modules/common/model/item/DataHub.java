/*
 * An item holding a code, stored as its name, and a resource. Equality requires the base item's
 * equals to pass first, then compares the resources with StringUtils.equals.
 */
package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.StringUtils;

public class DataHub extends BaseItem {
    private String resource;

    public DataHub() {
    }

    public DataHub(String code, String resource)
    {
        setName(code);
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;

        return StringUtils.equals(resource,((DataHub)o).resource);
    }
}
