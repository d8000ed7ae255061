/*
 * onCreate builds the whole screen. A single screens list, taken for the current language, sets
 * the pager's page count and also feeds the last-page test that both the button label and the
 * button click use.
 */
package fr.zenberel.modules.tutorial.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.tutorial.R
import fr.zenberel.modules.tutorial.core.TutorialManager

/**
 * Pages through the tutorial screens of the app language; the button goes to the next screen, and
 * closes the tutorial on the last one.
 */
class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lp_tutorial)
        // A language with no tutorial yields an empty list. The pager then has no pages, and
        // because currentItem 0 is at least size − 1 = −1, the button reads close and a click
        // finishes the activity.
        val screens = TutorialManager.getScreens(LanguageHelper.getLanguageISO2Value())
        val pager = findViewById<View>(R.id.pager) as ViewPager
        val next = findViewById<View>(R.id.next) as Button
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = screens.size

            // instantiateItem returns the ImageView itself as the page key, so a page matches its
            // key by identity.
            override fun isViewFromObject(view: View, `object`: Any) = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                image.setImageResource(screens[position])
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The key is the same ImageView that instantiateItem added, so removing it takes
                // the page out of the container.
                container.removeView(`object` as View)
            }
        }
        // With two screens, page 0 shows the next label, and page 1 (at least size − 1 = 1) shows
        // the close label.
        val updateButton = {
            next.setText(if (pager.currentItem >= screens.size - 1) R.string.lp_tutorial_close else R.string.lp_tutorial_next)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateButton()
        })
        next.setOnClickListener {
            if (pager.currentItem >= screens.size - 1) finish() else pager.currentItem = pager.currentItem + 1
        }
        // The label is set once by hand here, because the pager does not call onPageSelected for
        // the initial page.
        updateButton()
    }
}
