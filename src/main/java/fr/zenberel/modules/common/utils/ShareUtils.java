/*
 * Starts Android share flows for text, a single file or several files, and does nothing when the
 * client configuration is in kiosk mode. Files are exposed through FileProvider with the package
 * name as authority, so a provider with that authority must be declared and must cover the shared
 * paths. shareFile and shareUrlOrText go through openChoose, which builds the message text,
 * appends an app promotion line and shows a system chooser; shareFiles sends its own intent
 * directly without that line. Failures in the file-sharing methods are logged rather than thrown.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils
{

	public final static String CONTENT_TYPE_IMAGES = "image/*";

	/**
	 * Only builds the path to the shares folder under the private files directory; neither the
	 * folder nor the file is created here.
	 */
	public static File getShareFile(final Context context, final String filename) {
		final String dirname = "shares";

		final File dir = new File(context.getFilesDir(), dirname);
		final File file = new File(dir, filename);

		return file;
	}

	public static void shareFile(final Context context, final String subject, final String content, final File file, final String contentType) {
		try {
			if (!(ClientConfig.getInstance().kiosk)) {
				final Uri uri = FileProvider.getUriForFile(context, getAuthority(context), file);
				openChoose(context, contentType, subject, content, uri);
			}
		} catch (Throwable e) {
			Logger.warn("", e);
		}
	}

	public static void shareFiles(final Context context, final String subject, final String content, final List<File> files, final String contentType) {
		try {
			if (!(ClientConfig.getInstance().kiosk)) {
				final Intent intent = new Intent(Intent.ACTION_SEND);

				// With no files the intent is still sent, carrying only the subject and text; more
				// than one file switches to ACTION_SEND_MULTIPLE with a list of URIs.
				if ((files != null) && (files.size() > 0)) {
					if (files.size() > 1) {
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);

						final ArrayList<Uri> uris = new ArrayList<Uri>();
						for (File file : files) {
							uris.add(FileProvider.getUriForFile(context, getAuthority(context), file));
						}

						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					} else {
						intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getAuthority(context), files.get(0)));
					}
				}

				if (subject != null) {
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}

				if (content != null) {
					// The content is parsed as HTML and sent as its plain text, so tags are
					// dropped.
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content).toString());
				}

				intent.setType(contentType);

				context.startActivity(intent);
			}
		} catch (Throwable e) {
			Logger.warn("", e);
		}
	}

	public static void shareUrlOrText(final Context context, final String subject, final String content) {
		if (!(ClientConfig.getInstance().kiosk)) {
			openChoose(context, StringUtils.isHtml(content) ? "text/html" : "text/plain", subject, content, null);
		}
	}

	private static String getAuthority(final Context context) {
		return context.getPackageName();
	}

	private static void openChoose(final Context context, final String contentType, final String subject, final String content, final Uri uri) {
		if (!(ClientConfig.getInstance().kiosk)) {
			final Intent i = new Intent(Intent.ACTION_SEND);
			i.setType(contentType);

			// The message becomes subject, a blank line, the content, a blank line and the share
			// line; with subject Hi and null content it starts with Hi followed by four newlines.
			String text = (content != null) ? content : "";

			if (StringUtils.hasLength(subject)) {
				text = subject + "\n\n" + text;
			}

			text = text + "\n\n" + getShareText(context);
			i.putExtra(Intent.EXTRA_TEXT, text);

			if (uri != null) {
				// The read grant lets the receiving app open the FileProvider URI.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(Intent.EXTRA_STREAM, uri);
			}

			context.startActivity(Intent.createChooser(i, context.getString(R.string.share)));
		}
	}

	private static String getShareText(final Context context) {
		final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

		String content = context.getString(R.string.lp_common_share_message, appName);

		ClientConfig clientConfig = ClientConfig.getInstance();

		// Mountain customer types get only the localized message; other types also get a link
		// carrying the app id.
		if (!(clientConfig.isCustomerTypeMountain())) {
			content += " : https://share.example/urlscheme/index.html?appId=" + clientConfig.appId;
		}

		return content;
	}
}
