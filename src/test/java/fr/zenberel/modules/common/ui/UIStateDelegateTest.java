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

/** The list screen layout going through its loading, data, empty and error states. */
@RunWith(RobolectricTestRunner.class)
public class UIStateDelegateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final View root = LayoutInflater.from(context).inflate(R.layout.lp_common_swipe_recyclerview, null);
    private final UIStateDelegate delegate = new UIStateDelegate(root, R.id.recyclerView);

    private String visible() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.loading, R.id.recyclerView, R.id.empty, R.id.error}) {
            s.append(root.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        return s.toString();
    }

    @Test
    public void switchesStates() {
        delegate.setState(UIStateDelegate.UIState.LOADING);
        assertEquals("1000", visible());
        delegate.setState(UIStateDelegate.UIState.DATA);
        assertEquals("0100", visible());
        delegate.setEmptyText("Rien");
        delegate.setState(UIStateDelegate.UIState.EMPTY);
        assertEquals("0010", visible());
        assertEquals("Rien", ((TextView) root.findViewById(R.id.empty)).getText().toString());
        delegate.error(new RuntimeException("boom"));
        assertEquals("0001", visible());
        assertEquals(context.getString(R.string.rest_errorGeneric), ((TextView) root.findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void networkFailureSaysNoNetwork() {
        delegate.error(new RuntimeException(new IOException("unreachable")));
        assertEquals(context.getString(R.string.lp_common_no_network_error), ((TextView) root.findViewById(R.id.error)).getText().toString());
    }
}
