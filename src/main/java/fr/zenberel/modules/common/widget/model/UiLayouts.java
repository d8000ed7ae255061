/*
 * Registry of runtime tile layouts with lookup by string or integer id; each lookup returns the
 * first match, or null. init gives integer ids to layouts that lack one, and override merges
 * another registry into this one.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UiLayouts implements Serializable {
    private List<LayoutCfg> layouts = new ArrayList<>();

    public List<LayoutCfg> getLayouts() {
        return layouts;
    }

    public LayoutCfg getLayout(String id) {
        if(layouts != null && id != null) {
            for(LayoutCfg cfg : this.layouts) {
                if(id.equals(cfg.getId())) {
                    return cfg;
                }
            }
        }

        return null;
    }

    public LayoutCfg getLayout(int layoutId) {
        if(layouts != null) {
            for(LayoutCfg cfg : this.layouts) {
                if(cfg.getLayoutId() == layoutId) {
                    return cfg;
                }
            }
        }

        return null;
    }

    /**
     * Counts up from 1. Each layout whose id is 0 gets the first value for which
     * getResourceEntryName throws NotFoundException, that is, a value that names no resource. The
     * counter then moves past that value, so the layouts assigned here get distinct ids.
     */
    public void init(Resources resources) {
        if(layouts != null) {
            int layoutId = 1;
            for(LayoutCfg cfg : this.layouts) {
                if(cfg.getLayoutId() == 0) {
                    // Assign the first id that is not used by a resource
                    try {
                        while(resources.getResourceEntryName(layoutId) != null) {
                            ++layoutId;
                        }
                    } catch (Resources.NotFoundException e) {
                        cfg.setLayoutId(layoutId++);
                    }

                }
            }
        }
    }

    /**
     * A layout with the same string id is replaced, and its replacement moves to the end of the
     * list. New layouts, and those with a null id, are appended.
     */
    public void override(UiLayouts other) {
        if (other != null && other.layouts != null) {
            for (LayoutCfg otherLayoutCfg : other.layouts) {
                LayoutCfg cfg = getLayout(otherLayoutCfg.getId());
                if (cfg != null) {
                    this.layouts.remove(cfg);
                }
                this.layouts.add(otherLayoutCfg);
            }
        }
    }
}
