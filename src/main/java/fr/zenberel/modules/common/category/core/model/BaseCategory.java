package fr.zenberel.modules.common.category.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Représente une catégorie.
 * <p />
 * Une catégorie possède :
 * <ul>
 * <li>Un identifiant</li>
 * <li>Un libelle</li>
 * <li>Une liste de sous catégories</li>
 * </ul>
 * <p/>
 * Dans l'interface de l'application, il existe deux manières de visualiser les catégories.
 * <p/>
 * (1) Les catégories sont groupées par thématique chacune contenant un ensemble de sous catégories :
 * <p />
 * <img src="BUOptions-Smartphone-Hebergements.png" height="300" />
 * <img src="BUOptions-Smartphone-Famille.png" height="300" />
 * <p />
 * (2) Les catégories sont regroupées dans un tableau à plat :
 * <p />
 * <img src="UndergroundPOI-Tablet.png" height="300" />
 * <p />
 * Il n'est pas possible de savoir à priori dans quel cas nous nous trouvons.
 * <p/>
 * Ainsi tout module souhaitant utiliser cette librairie devra implémenter une classe de catégorie
 * étendant BaseCategory pouvant accéder aux attribus children et icon explicitant le mode de
 * filtrage.
 *
 */
public class BaseCategory implements Serializable, Comparable<BaseCategory>, CollectionUtils.AlphaSortable {
	private String			id;
	private String			label;
	private List<BaseCategory> children;
	private boolean			isSelected			= false;
	/**
	 * COLLAPSIBLE is the default, and setDisplayMode keeps it that way when given null.
	 */
	private DisplayMode		displayMode			= DisplayMode.COLLAPSIBLE;
	private String			icon;
	private boolean refreshEnabled;
	private long refreshFrequency;

	public BaseCategory() {
		super();
	}

	public String getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public long getRefreshFrequency() {
		return refreshFrequency;
	}

	@Override
	public String getName() {
		return getLabel();
	}

	public List<BaseCategory> getChildren() {
		return this.children;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public DisplayMode getDisplayMode() {
		return this.displayMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		// Null falls back to COLLAPSIBLE, so getDisplayMode never returns null.
		this.displayMode = displayMode == null ? DisplayMode.COLLAPSIBLE : displayMode;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public int compareTo(BaseCategory another) {
		// Identity short-circuit; otherwise two categories with equal ids compare as 0 even if
		// they are different objects.
		if (this == another) {
			return 0;
		} else {
			return StringUtils.compare(id, another.id);
		}
	}

	public static Predicate<BaseCategory> getPredicateIsSelected() {
		return new Predicate<BaseCategory>() {
			@Override
			public boolean apply(BaseCategory input) {
				return input.isSelected();
			}
		};
	}

	/**
	 * The list is captured by reference; later changes to it change what the predicate matches.
	 */
	public static Predicate<BaseCategory> getPredicateIdIn(final List<String> ids) {
		return new Predicate<BaseCategory>() {
			@Override
			public boolean apply(BaseCategory input) {
				return ids.contains(input.getId());
			}
		};
	}
}
