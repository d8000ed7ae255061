/*
 * Serializable holder of one article picture's URL, read through its getter.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

public class ArticlePicture implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
