package fr.zenberel.modules.tutorial.core

import fr.zenberel.modules.tutorial.R

/**
 * The tutorial screens (images) of each language the tutorial is made in.
 */
object TutorialManager {

    /**
     * Keys are two-letter codes matched exactly, so "FR" or "fr-FR" finds nothing. Each list is
     * shown in its order.
     */
    private val screens = mapOf(
        "fr" to listOf(R.drawable.lp_tutorial_fr_1, R.drawable.lp_tutorial_fr_2),
        "en" to listOf(R.drawable.lp_tutorial_en_1, R.drawable.lp_tutorial_en_2)
    )

    /** @param iso2 a language code, e.g. "fr" */
    @JvmStatic
    fun hasScreenForLanguage(iso2: String): Boolean = getScreens(iso2).isNotEmpty()

    /** The drawables of the screens for [iso2], in order; empty when there is no tutorial in that language */
    @JvmStatic
    fun getScreens(iso2: String): List<Int> = screens[iso2] ?: emptyList()
}
