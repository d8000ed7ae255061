/*
 * Lets the user edit the email stored in their profile. The profile is read from InformManager
 * when the screen is created and prefills the field. On validate, an invalid address shows an
 * error dialog and keeps the screen open. A valid address closes the screen; only a changed
 * address is saved back and reported as RESULT_OK.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.UserProfile;

public class InformConfigurationActivity extends AbstractActivity {

	private EditText email;

	InformManager informManager;
	private UserProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.informManager = new InformManager(this);
		this.profile = informManager.getProfile();
		setContentView(R.layout.lp_inform_configuration);
		email = (EditText) findViewById(R.id.email);
		email.setText(profile.getEmail());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			new ToolbarDelegate(toolbar).init(this, R.string.category_picker_title);
			// The close icon is tinted with the theme's navbar color so it matches the toolbar.
			int color = ResourceUtil.getColor(this, R.attr.zenberel_style_navbar_color);
			toolbar.setNavigationIcon(DrawableUtils.getTintedDrawable(ResourcesCompat.getDrawable(getResources(),
							R.drawable.lp_common_close,
							null),
					color));
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lp_common_validate, menu);
		// The shared validate menu resource is inflated, and this screen makes its validate item
		// visible.
		menu.findItem(R.id.validate).setVisible(true);
		TopBarDelegate.colorMenuIcons(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.validate) {
			String mail = email.getText().toString();
			if (StringUtils.isValidMail(mail)) {
				// If the address is unchanged, the screen finishes without saving and without
				// setting RESULT_OK, so the caller can skip a refresh.
				if (!profile.getEmail().equals(mail)) {
					profile.setEmail(mail);
					informManager.setProfile(profile);
					setResult(Activity.RESULT_OK);
				}
				finish();
			} else {
				DialogUtils.showErrorDialog(this, getString(R.string.lp_common_invalid_email));
			}
			// The validate click is consumed whether or not the address was valid.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
