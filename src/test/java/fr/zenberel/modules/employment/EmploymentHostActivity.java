package fr.zenberel.modules.employment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;

/**
 * Host of the module's screens while MainActivity does not build (issue 6): the app's activity base with its
 * fragment container, forwarding activity results to the screen in it as MainActivity.onActivityResult does.
 */
public class EmploymentHostActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_common_activity);
    }

    Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (current() != null) {
            current().onActivityResult(requestCode, resultCode, data);
        }
    }
}
