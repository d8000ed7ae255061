/*
 * Shows a list of categories with checkboxes under an optional short and long description, and
 * returns the ids the user checked. onCreate builds the screen and then calls the subclass's load,
 * which hands the categories back through publishData. Each tap flips one item's checked flag in
 * the shared adapter. The validate menu item walks the adapter, collects the checked ids in list
 * order and finishes the activity with them as the result. Subclasses supply the texts and the
 * title used when overidedTitle is null.
 */
package fr.zenberel.modules.common.category.checkable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Lets the user check categories. Started for result; on validation returns the checked ids in the extra
 * SELECTED_CATEGORIES_IDS.
 */
public abstract class CategoryCheckableActivity extends AbstractActivity {

    /**
     * Key of the ArrayList<String> extra in the result intent, under which the caller finds the
     * checked ids.
     */
    public static final String SELECTED_CATEGORIES_IDS = "SELECTED_CATEGORIES_IDS";

    /**
     * The one list owned by this activity. publishData fills it, taps mutate its items, and the
     * validate handler reads it back.
     */
    private final CategoryAdapter adapter = new CategoryAdapter();

    protected abstract String getShortDescription();

    protected abstract String getLongDescription();

    protected abstract String getDefaultTitle();

    /**
     * Loads the categories, then calls publishData.
     */
    protected abstract void load();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_common_category_checkable);
        // An inherited overidedTitle, when not null, takes precedence over the subclass's default
        // title.
        new ToolbarDelegate(findViewById(R.id.toolbar)).init(this, overidedTitle != null ? overidedTitle : getDefaultTitle());
        setText(R.id.shortDescription, getShortDescription());
        setText(R.id.longDescription, getLongDescription());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The tap flips the model flag and rebinds only that row. onBindViewHolder then copies the
        // flag into the checkbox, so view and model stay in step.
        adapter.setOnClickListener((position, item) -> {
            item.setChecked(!item.isChecked());
            adapter.notifyItemChanged(position);
        });
        setLoadingState(true);
        // load is called last, once the adapter and click listener are in place, so data published
        // straight away still lands in a ready list.
        load();
    }

    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        // The view is shown only when StringUtils.hasLength accepts the text, so a missing
        // description leaves no blank gap.
        textView.setVisibility(StringUtils.hasLength(text) ? View.VISIBLE : View.GONE);
    }

    protected void publishData(ArrayList<CategoryCheckable> categories) {
        // Each row starts with the checked state carried by these objects.
        adapter.replaceAll(categories);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lp_common_validate, menu);
        // Forces the validate item to show, whatever its state in the inflated menu.
        menu.findItem(R.id.validate).setVisible(true);
        TopBarDelegate.colorMenuIcons(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.validate) {
            // Ids are collected in adapter order. If nothing is checked, the result is still
            // RESULT_OK with an empty list.
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).isChecked()) {
                    ids.add(adapter.getItem(i).getId());
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(SELECTED_CATEGORIES_IDS, ids));
            finish();
            return true;
        }
        // Any other item, such as home, is handled by the superclass.
        return super.onOptionsItemSelected(item);
    }

    private static class CategoryAdapter extends ArrayListRecyclerAdapter<CategoryCheckable, CategoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_common_category_checkable_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CategoryCheckable category = getItem(position);
            holder.title.setText(category.getTitle());
            // Rows are recycled, so every bind must set the checkbox from the model.
            holder.checkbox.setChecked(category.isChecked());
            // Both branches set the visibility, because a recycled row keeps whatever visibility
            // its previous category left. Picasso fills the icon asynchronously.
            if (StringUtils.hasLength(category.getIconUrl())) {
                holder.icon.setVisibility(View.VISIBLE);
                Picasso.get().load(category.getIconUrl()).into(holder.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final CheckBox checkbox;
            final ImageView icon;

            ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                checkbox = view.findViewById(R.id.checkbox);
                icon = view.findViewById(R.id.icon);
                // The position is read at click time, so it follows rows moved or removed after
                // this holder was created.
                view.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
            }
        }
    }
}
