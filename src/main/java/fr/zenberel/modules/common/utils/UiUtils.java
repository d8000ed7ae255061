/*
 * Small view helpers: a gray divider for vertical RecyclerView lists, and a call that closes the
 * soft keyboard.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class UiUtils {

    /**
     * Adds a thin grey line between the rows of a vertical list.
     */
    public static void addGrayDivider(RecyclerView recyclerView) {
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the module's gray drawable. The theme is
        // null, so no theme attributes are resolved for it.
        divider.setDrawable(recyclerView.getContext().getResources().getDrawable(fr.zenberel.modules.common.R.drawable.ui_gray_divider, null));
        recyclerView.addItemDecoration(divider);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method service is absent, nothing happens. The window token comes from
        // the given view, so any view of the screen can be passed.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
