/*
 * Lists every category of a source in one flat column, each parent followed by its sub-categories
 * depth-first, and sends a tapped category to the hosting activity. newInstance flattens the tree
 * once and stores the flat list as the "categories" argument. onCreateView reads that list back
 * into the adapter, so the fragment keeps its rows when it is rebuilt from its arguments. The host
 * must be a TileConfigurationActivity, or the cast in the click listener throws
 * ClassCastException.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.dynamictile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of a source, sub-categories under their parent; a tap shows the items of the category.
 */
public class CategoryListFragment extends Fragment {

    public static CategoryListFragment newInstance(List<BaseCategory> categories) {
        // The tree is flattened before it is stored, so the screen needs no nesting. Roots A (with
        // children A1 and A2) and B give A, A1, A2, B.
        ArrayList<BaseCategory> flat = new ArrayList<>();
        flatten(categories, flat);
        Bundle args = new Bundle();
        args.putSerializable("categories", flat);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pre-order walk: each category is added before its descendants. A null list, at the top or as
     * a category's children, adds nothing and ends that branch.
     */
    private static void flatten(List<BaseCategory> categories, List<BaseCategory> result) {
        if (categories != null) {
            for (BaseCategory category : categories) {
                result.add(category);
                flatten(category.getChildren(), result);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.lp_dynamictile_category_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        Adapter adapter = new Adapter();
        adapter.replaceAll((List<BaseCategory>) requireArguments().getSerializable("categories"));
        adapter.setOnClickListener((position, category) -> ((TileConfigurationActivity) requireActivity()).showItemListFragment(category));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    static class Adapter extends ArrayListRecyclerAdapter<BaseCategory, RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_dynamictile_category_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position).getLabel());
            // The position is read when the tap happens, not captured at bind time, so a row that
            // has moved since binding still reports its current index.
            holder.itemView.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
        }
    }
}
