/*
 * Builds and sends one issue report. After the views are bound, it reuses the manager's current
 * draft sheet or starts a new draft, writes the chosen category into it, fills the form from it
 * and loads a map whose taps set the sheet's location. The sheet is the shared state. Form fields
 * are copied back into it on pause and before sending, and picked photos are copied to app storage
 * with their paths appended to it. A successful send clears it from the manager and closes the
 * screen. The profile e-mail must be valid and the comment non-blank before reportIssue is called.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * The report form for a leaf category: place (address, postcode, a tap on the map), comment and
 * photos, sent with the profile's e-mail address. What is typed stays in the draft sheet.
 */
@EFragment(R.layout.lp_inform_detail)
public class InformDetailFragment extends AbstractModuleFragment implements ApiCache.Callback<ResponseBody>, OnMapReadyCallback {

	/**
	 * Request codes that let onActivityResult tell a returned photo pick from a return from the
	 * e-mail settings screen.
	 */
	static final int REQUEST_PHOTO = 1;
	static final int REQUEST_EMAIL = 2;

	/**
	 * Zoom level used when the camera is centred on the sheet's marker.
	 */
	private static final float MARKER_ZOOM = 15;

	@ViewById
	protected TextView categoryName;

	@ViewById
	protected EditText address;

	@ViewById
	protected Spinner postcode;

	@ViewById
	protected EditText comment;

	@ViewById
	protected TextView photoCount;

	@ViewById
	protected TextView email;

	@ViewById
	protected View send;

	/**
	 * The category the report is filed under. Its id is written into the sheet on every
	 * afterViews, replacing whatever category a reused draft had.
	 */
	@FragmentArg
	InformCategory category;

	@FragmentArg
	InformConfiguration configuration;

	@FragmentArg
	boolean authenticated = false;

	private InformManager manager;
	/**
	 * The report being edited, shared with the manager as its current sheet. It is null after a
	 * successful send, which is why onPause checks it.
	 */
	private InformSheet sheet;
	/**
	 * Null until onMapReady. showPlace is only called from there and from the map's click
	 * listener, so it never sees null.
	 */
	private GoogleMap map;

	@AfterViews
	protected void afterViews() {
		manager = new InformManager(getContext());
		manager.setSourceId(sourceId);
		manager.setAuthenticated(authenticated);
		// A draft left by an earlier visit is picked up again, so the form reopens with what was
		// typed.
		sheet = manager.getCurrentSheet();
		if (sheet == null) {
			sheet = new InformSheet();
			sheet.setStatus(Status.getDraft(getContext()));
		}
		sheet.setCategory(category.getId());
		// Registering the sheet here keeps a draft in the manager even if the user leaves without
		// sending.
		manager.setCurrentSheet(sheet);

		categoryName.setText(category.getName());
		address.setText(sheet.getAddress());
		comment.setText(sheet.getDescription());
		if (CollectionUtils.hasItems(configuration.getPostcodes())) {
			postcode.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, configuration.getPostcodes()));
			// indexOf gives -1 when the sheet has no postcode or one missing from the list, as
			// with a new draft, and Math.max then selects entry 0.
			int index = configuration.getPostcodes().indexOf(sheet.getPostcode());
			postcode.setSelection(Math.max(index, 0));
		} else {
			// readForm skips a hidden spinner, so the sheet's postcode stays as it was.
			postcode.setVisibility(View.GONE);
		}
		showPhotoCount();
		showEmail();
		SupportMapFragment mapFragment = new SupportMapFragment();
		// commitNow attaches the map fragment synchronously, before getMapAsync is called on it.
		getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// address is null once the view is destroyed, and sheet is null after a send. In either
		// case there is no form to read.
		if (sheet != null && address != null) {
			readForm();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		showPlace();
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Each tap replaces the previous location. showPlace clears the map, so only one
				// marker is ever shown.
				sheet.setLatLng(point);
				showPlace();
			}
		});
	}

	private void showPlace() {
		// With no location, the map is left empty and the camera stays where it was.
		map.clear();
		if (sheet.getLatLng() != null) {
			map.addMarker(new MarkerOptions().position(sheet.getLatLng()));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(sheet.getLatLng(), MARKER_ZOOM));
		}
	}

	@Click
	void addPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chooser's result comes back to onActivityResult under REQUEST_PHOTO.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.lp_inform_add_photo)), REQUEST_PHOTO);
	}

	@Click
	void email() {
		startActivityForResult(new Intent(getContext(), InformConfigurationActivity.class), REQUEST_EMAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a content URI, is ignored. Any return from the e-mail
		// screen refreshes the shown address, whatever its result code.
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			addPhoto(data.getData());
		} else if (requestCode == REQUEST_EMAIL) {
			showEmail();
		}
	}

	/**
	 * The picked image is copied into the app's files, as the content it comes from may not stay
	 * readable until the report is sent.
	 */
	private void addPhoto(Uri uri) {
		File dir = new File(requireContext().getFilesDir(), "inform");
		dir.mkdirs();
		// The name joins the current time and the photo count, for example photo_<millis>_2.jpg
		// for a third photo, so picks made in the same millisecond still differ.
		File file = new File(dir, "photo_" + System.currentTimeMillis() + "_" + sheet.getPhotos().size() + ".jpg");
		try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException | NullPointerException e) {
			// A null stream from openInputStream makes in.read throw, and it lands here too. The
			// photo list is left unchanged.
			DialogUtils.showErrorDialog(requireContext(), getString(R.string.lp_inform_photo_error));
			return;
		}
		// Only the local path is kept in the sheet, appended after the existing ones.
		sheet.getPhotos().add(file.getPath());
		showPhotoCount();
	}

	@Click
	void send() {
		// The form is copied into the sheet first, so the checks and the report use what is on
		// screen.
		readForm();
		if (!StringUtils.isValidMail(manager.getProfile().getEmail())) {
			// The report is sent with the user's address: it is asked for first.
			email();
			return;
		}
		// A comment made only of spaces counts as missing.
		if (!StringUtils.hasLength(StringUtils.trim(sheet.getDescription()))) {
			comment.setError(getString(R.string.lp_inform_comment_required));
			return;
		}
		// The disabled button ignores further taps while the request runs. Only a failure enables
		// it again.
		send.setEnabled(false);
		setLoadingState(true);
		manager.reportIssue(sheet, configuration, this);
	}

	@UiThread
	@Override
	public void onDataRetrieved(ResponseBody data, DateTime expirationDate, boolean wasInCache, Exception e) {
		setLoadingState(false);
		// Dropping the draft from the manager means the next report starts from a new sheet.
		// Setting sheet to null also stops onPause from reading the form.
		manager.setCurrentSheet(null);
		sheet = null;
		DialogUtils.simpleDialog(requireActivity(), getString(R.string.lp_inform_sent_title), configuration.getSuccessMessage());
		removeFragment(1);
	}

	@UiThread
	@Override
	public void onDataNotRetrieved(Exception e) {
		setLoadingState(false);
		// The sheet is kept, so a retry sends the same data.
		send.setEnabled(true);
		DialogUtils.showErrorDialog(requireActivity(), getString(R.string.rest_errorGeneric));
	}

	private void readForm() {
		sheet.setAddress(address.getText().toString());
		sheet.setDescription(comment.getText().toString());
		// A hidden spinner, or one with no selection, leaves the sheet's postcode as it was.
		if (postcode.getVisibility() == View.VISIBLE && postcode.getSelectedItem() != null) {
			sheet.setPostcode(postcode.getSelectedItem().toString());
		}
	}

	private void showPhotoCount() {
		// The size is passed twice: once to choose the plural form and once as the format
		// argument. For example, 1 selects the singular text.
		photoCount.setText(getResources().getQuantityString(R.plurals.lp_inform_photo_count, sheet.getPhotos().size(), sheet.getPhotos().size()));
	}

	private void showEmail() {
		String mail = manager.getProfile().getEmail();
		// Only emptiness decides the placeholder here. The address's format is checked only in
		// send.
		email.setText(StringUtils.hasLength(mail) ? mail : getString(R.string.lp_inform_email_missing));
	}
}
