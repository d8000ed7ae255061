/*
 * Shows a horizontal, snapping RecyclerView pager whose pages come from a
 * BaseWidgetRecyclerAdapter, keeps a dot indicator in step with it, and advances one page every
 * five seconds. A main-thread Handler runs the flip Runnable, which reschedules itself. The timer
 * therefore runs from the moment the widget view is attached until it is detached. scheduleFlip
 * removes any pending flip before posting, so at most one is queued. The indicator is refreshed
 * when scrolling comes to rest and when the adapter reports a full data change. Taps on the pager
 * become clicks on the widget itself.
 */
package fr.zenberel.modules.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;

/**
 * A carousel widget: the adapter's items one page at a time, flipping to the next page every
 * {@link #FLIP_DELAY_MS} while shown, with a dot indicator. A tap on a page is a tap on the widget.
 */
public class FlippingWidgetView extends CustomWidgetView {

    static final long FLIP_DELAY_MS = 5000;

    private final RecyclerView pager;
    private final Indicator indicator;
    private final LinearLayoutManager layoutManager;
    /**
     * Bound to the main looper, so flips run on the UI thread whatever thread builds the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseWidgetRecyclerAdapter<?, ?> adapter;

    public FlippingWidgetView(ViewGroup container, WidgetHolder holder, @LayoutRes int layout) {
        super(container, layout);
        pager = itemView.findViewById(R.id.pager);
        indicator = itemView.findViewById(R.id.indicator);
        layoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // The snap helper makes each fling or smooth scroll settle on exactly one page.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the resting page is shown, so the indicator does not step through pages
                // during a swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    indicator.setPosition(getCurrentPage());
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap on any page becomes a click on the whole widget.
                return itemView.performClick();
            }
        });
        pager.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                tapDetector.onTouchEvent(e);
                // Returning false never takes the gesture: the detector only watches, and swipes
                // still scroll the pager.
                return false;
            }
        });
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleFlip();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancels the pending flip, which would otherwise keep rescheduling itself while
                // the view is off screen.
                handler.removeCallbacks(flip);
            }
        });
    }

    public BaseWidgetView setAdapter(BaseWidgetRecyclerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        // Only onChanged is overridden, and notifyDataSetChanged triggers it, as the adapter's
        // replaceAll uses. Finer-grained notifications leave the indicator as it was. Each call
        // registers one more observer on the adapter it is given.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                indicator.setNumberOfIndicator(FlippingWidgetView.this.adapter.getItemCount());
                indicator.setPosition(getCurrentPage());
            }
        });
        return this;
    }

    int getCurrentPage() {
        // Between pages no page is fully visible, so the first partly visible one is used.
        // NO_POSITION is -1, so an empty pager gives 0.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? Math.max(0, layoutManager.findFirstVisibleItemPosition()) : position;
    }

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            // With zero or one item there is nothing to flip, but the timer still reschedules
            // below.
            if (adapter != null && adapter.getItemCount() > 1) {
                // Wraps around: on the last of 3 pages, (2 + 1) % 3 = 0 scrolls back to the first.
                pager.smoothScrollToPosition((getCurrentPage() + 1) % adapter.getItemCount());
            }
            scheduleFlip();
        }
    };

    private void scheduleFlip() {
        // Removing first keeps a single pending flip even when attach and a running flip both call
        // this.
        handler.removeCallbacks(flip);
        handler.postDelayed(flip, FLIP_DELAY_MS);
    }
}
