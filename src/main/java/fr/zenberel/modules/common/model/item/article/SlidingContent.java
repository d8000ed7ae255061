package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

/**
 * Sliding block content of an article (shown by the article screen).
 */
public class SlidingContent implements Serializable {
}
