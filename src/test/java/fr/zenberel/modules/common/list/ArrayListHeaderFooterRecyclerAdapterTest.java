package fr.zenberel.modules.common.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Header and footer rows around the items: view types, binding and clicks map to item positions. */
@RunWith(RobolectricTestRunner.class)
public class ArrayListHeaderFooterRecyclerAdapterTest {

    private static class Adapter extends ArrayListHeaderFooterRecyclerAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, String item, int position) {
            ((TextView) holder.itemView).setText(position + ":" + item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(View view) {
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.lp_common_dynamic_data_item;
        }
    }

    @Test
    public void itemsSitBetweenHeaderAndFooter() {
        Context context = RuntimeEnvironment.getApplication();
        Adapter adapter = new Adapter();
        View header = new View(context);
        adapter.addHeader(header);
        adapter.addFooter(new View(context));
        adapter.replaceAll(Arrays.asList("a", "b"));
        assertEquals(4, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(context);
        assertEquals(header, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView);
        RecyclerView.ViewHolder item = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(item, 2);
        assertEquals("1:b", ((TextView) item.itemView).getText().toString());

        List<String> clicked = new ArrayList<>();
        adapter.setOnClickListener((position, value) -> clicked.add(position + value));
        adapter.fireOnClick(0);
        adapter.fireOnClick(1);
        adapter.fireOnClick(3);
        assertEquals(Arrays.asList("0a"), clicked);
    }
}
