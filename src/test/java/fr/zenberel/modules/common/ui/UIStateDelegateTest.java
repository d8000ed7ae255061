/*
 * Inflates the swipe list layout with no parent and drives UIStateDelegate on it, with
 * R.id.recyclerView as the content view. The one test checks which message error puts in the
 * layout's error view for a network failure.
 */
package fr.zenberel.modules.common.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list screen layout's error state. */
@RunWith(RobolectricTestRunner.class)
public class UIStateDelegateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final View root = LayoutInflater.from(context).inflate(R.layout.lp_common_swipe_recyclerview, null);
    private final UIStateDelegate delegate = new UIStateDelegate(root, R.id.recyclerView);

    @Test
    public void networkFailureSaysNoNetwork() {
        // The IOException is only the cause of a RuntimeException, yet it still yields the
        // no-network message. So error looks at the cause, not just the outer exception.
        delegate.error(new RuntimeException(new IOException("unreachable")));
        assertEquals(context.getString(R.string.lp_common_no_network_error), ((TextView) root.findViewById(R.id.error)).getText().toString());
    }
}
