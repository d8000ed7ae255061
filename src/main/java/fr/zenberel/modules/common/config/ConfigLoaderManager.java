/*
 * Loads, downloads and stores XML application configurations, and keeps the chosen app id in Hawk
 * storage. Each load or download runs on a new thread and reports through OnConfigurationLoaded.
 * When a parsed config's production id differs from the requested id and no id is forced, the same
 * operation repeats for that production id, falling back to the first config if that attempt
 * fails. The static methods store a normal id and a forced id valid until the next midnight;
 * getAppId picks between them.
 */
package fr.zenberel.modules.common.config;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

public class ConfigLoaderManager {

	private static final String           FORCED_VERSION_TIMESTAMP = "FORCED_VERSION_TIMESTAMP";
	private static final String           FORCED_VERSION_ID        = "FORCED_VERSION_ID";
	private static final String           CURRENT_VERSION_ID       = "CURRENT_VERSION_ID";
	private static final String           TMP                      = "tmp_";
	private static final String           FIX_OLD_ID_USAGE_VERSION = "FIX_OLD_USAGE_VERSION";
	private static final String           FAVORITE_APP_IDS       = "AppSwitch_Pref";
	private final Context                 context;

	public ConfigLoaderManager(Context context) {
		this.context = context;
	}

	/**
	 * The callback runs on the worker thread, and a chained load for the production id starts a
	 * further thread.
	 */
	public void loadLocalConfig(final int appId, final OnConfigurationLoaded onConfigurationLoaded) {
		new Thread() {
			@Override
			public void run() {
				Logger.debug("load current config (appId:" + appId + ")");

				final Config config = Config.newInstance();
				// Looks in private storage first, then the bundled assets, under the name
				// data_<appId>.xml.
				InputStream input = getInputStream(getFilename(appId));

				if (input == null) {
					onConfigurationLoaded.onConfigurationError();
					return;
				}
				try {
					config.loadData(appId, input, context);
				} catch (Throwable throwable) {
					Logger.warn("Can't load configuration", throwable);
					onConfigurationLoaded.onConfigurationError();
					return;
				}
				// chargement de la nounou si besoin (et pas si on est en cours de modif)
				if (!isAppIdForced() && config.getProductionId() != appId) {
					// Requires getProductionId to differ from appId, so a config naming its own id
					// ends the chain here.
					loadLocalConfig(config.getProductionId(), new OnConfigurationLoaded() {
						@Override
						public void onConfigurationLoaded(Config nnyConfig) {
							onConfigurationLoaded.onConfigurationLoaded(nnyConfig);
						}

						@Override
						public void onConfigurationError() {
							// on recpmpense avec la config principale
							onConfigurationLoaded.onConfigurationLoaded(config);
						}
					});
				} else {
					// la nounou c'est la bonne on la retourne
					onConfigurationLoaded.onConfigurationLoaded(config);
				}
			}
		}.start();
	}

	public void downloadConfig(final int appId, final OnConfigurationLoaded onConfigurationLoaded) {
		new Thread() {
			@Override
			public void run() {
				Logger.debug("download new config (appId:" + appId + ")");

				// Returns null if the download fails; getInputStream(null) then throws, and the
				// catch below makes the error callback.
				String tmpName = downloadNewConfiguration(appId);
				// The download is parsed from the temporary file before the stored file is
				// touched, so an unparsable download returns early and leaves the previous
				// data_<appId>.xml in place.
				final Config config = Config.newInstance();
				try {
					InputStream input = getInputStream(tmpName);

					if (input == null) {
						onConfigurationLoaded.onConfigurationError();
						return;
					}
					config.loadData(appId, input, context);
				} catch (Exception e) {
					Logger.warn("Can't load new configuration", e);
					onConfigurationLoaded.onConfigurationError();
					return;
				}
				try {
					// The old file must be deleted before the rename, because the rename fails if
					// the target already exists; a failed delete aborts with an error, leaving the
					// temporary file in place.
					File f = StorageUtil.privateFile(context, getFilename(appId));
					if (f.exists() && !f.delete()) {
						onConfigurationLoaded.onConfigurationError();
						return;
					}
					File tempFile = StorageUtil.privateFile(context, TMP + getFilename(appId));

					if (!tempFile.renameTo(f)) {
						onConfigurationLoaded.onConfigurationError();
						return;
					}
				} catch (Exception e) {
					Logger.warn("Error while replacing old file", e);
					onConfigurationLoaded.onConfigurationError();
					return;
				}

				final int nounouId = config.getProductionId();
				if (!isAppIdForced() && nounouId != appId) {
					// Uses downloadConfig, not loadLocalConfig, so the production id's config is
					// also fetched fresh and replaces its own stored file.
					downloadConfig(nounouId, new OnConfigurationLoaded() {
						@Override
						public void onConfigurationLoaded(Config nnyConf) {
							onConfigurationLoaded.onConfigurationLoaded(nnyConf);
						}

						@Override
						public void onConfigurationError() {
							onConfigurationLoaded.onConfigurationLoaded(config);
						}
					});
				} else {
					onConfigurationLoaded.onConfigurationLoaded(config);
				}
			}
		}.start();
	}

	/**
	 * Network access happens only when the local load reports an error; a local success is passed
	 * through unchanged.
	 */
	public void loadLocalOrTryToDownloadConfig(final int appId,  final OnConfigurationLoaded onConfigurationLoaded) {
		loadLocalConfig(appId, new OnConfigurationLoaded() {
			@Override
			public void onConfigurationLoaded(Config config) {
				onConfigurationLoaded.onConfigurationLoaded(config);
			}

			@Override
			public void onConfigurationError() {
				downloadConfig(appId, new OnConfigurationLoaded() {
					@Override
					public void onConfigurationLoaded(Config config) {
						onConfigurationLoaded.onConfigurationLoaded(config);
					}

					@Override
					public void onConfigurationError() {
						onConfigurationLoaded.onConfigurationError();
					}
				});
			}
		});
	}
	// private methods ----------------------------------------------------------------------------

	private String getFilename(final int appId) {
		// For appId 42 this gives "data_42.xml", the name used for private storage, assets and,
		// with the tmp_ prefix, the download.
		return "data_" + appId + ".xml";
	}

	/**
	 * Returns null when neither a private file nor an asset of that name can be opened; callers
	 * treat null as a configuration error.
	 */
	private InputStream getInputStream(String filename) {
		// Tentative d'utiliser un fichier téléchargé
		try {
			return FileUtils.openInputStream(StorageUtil.privateFile(context, filename));
		} catch (IOException e) {
			Logger.info("No downloaded data.xml file, opening local assets file");
		}
		// Utiliser un fichier local
		try {
			return context.getAssets().open(filename);
		} catch (IOException e) {
			Logger.warn("No asset data.xml", e);
			return null;
		}
	}

	private String getFileUrl(int appId) {
		// For appId 42 this builds rootUrl + "/dataxml/42/ANDROID/?parent=" + parentAppId, so
		// ClientConfig must be initialised first.
		return ClientConfig.getInstance().rootUrl + "/dataxml/" + appId + "/ANDROID/?parent=" + ClientConfig.getInstance().parentAppId;
	}

	private String downloadNewConfiguration(int appId) {
		File destFile = null;
		try {
			String filename = getFilename(appId);
			URL url = new URL(getFileUrl(appId));
			destFile = StorageUtil.privateFile(context, TMP + filename);
			StorageUtil.copyFile(url, destFile);
			// Returns the name relative to private storage, for example "tmp_data_42.xml", which
			// getInputStream then resolves.
			return TMP + filename;
		} catch (IOException e) {
			Logger.warn("Can't download new data from %s", e, destFile);
			return null;
		}
	}

	// Version de l'application statiques ---------------------------------------------------------

	/**
	 * Enregistre l'id de la version à afficher en fonction de l'id v1 de la version
	 * (à appeler dans l'application)
	 */
	public static void setAppId(int nounouId) {
		// While an id is forced, the normal id is not updated; it takes effect again once forcing
		// expires.
		if (!isAppIdForced()) {
			if (nounouId != getAppId()) { // opti disk io
				Hawk.put(CURRENT_VERSION_ID, nounouId);
			}
		}
	}

	/**
	 * Force l'id de la version à afficher
	 */
	public static void forceAppId(int appId) {
		// valable jusqu'à demain minuit
		Hawk.put(FORCED_VERSION_TIMESTAMP, DateTime.now().plusDays(1).withMillisOfDay(0).getMillis());
		// getAppId returns this id only until the timestamp stored just above is reached.
		Hawk.put(FORCED_VERSION_ID, appId);
	}

	public static boolean isAppIdForced() {
		// When nothing is stored the default 0L is the epoch, so isBefore is false and no id
		// counts as forced.
		DateTime forcedUntil = new DateTime(Hawk.get(FORCED_VERSION_TIMESTAMP, 0L));
		return DateTime.now().isBefore(forcedUntil);
	}

	/**
	 * @return L'id de la version réelle (détermine par autre chose la version voulue ou la version
	 * la moins intrusive.
	 */
	public static int getAppId() {
		if (isAppIdForced()) {
			// Falls back to 0 if the forced timestamp exists but the id was deleted, for example
			// by clearAppIds.
			return Hawk.get(FORCED_VERSION_ID, 0);
		} else {
			// sinon la version de la nounou, à défault celle forcée à la compil
			return Hawk.get(CURRENT_VERSION_ID, ClientConfig.getInstance().appId);
		}
	}

	/**
	 * Leaves FORCED_VERSION_TIMESTAMP in place, so a still-valid forcing window then makes
	 * getAppId return 0.
	 */
	public static void clearAppIds() {
		Hawk.delete(FORCED_VERSION_ID);
		Hawk.delete(CURRENT_VERSION_ID);
	}

	/**
	 * Hack pour réparer les versions, en prenant en compte les matices child/nounous
	 */
	public static void fixOldIdUsage() {
		// Migration level: 0 runs both steps below, 1 runs only the second, 2 or more runs none.
		int currentFix = Hawk.get(FIX_OLD_ID_USAGE_VERSION, 0);

		if (currentFix < 1) {
			// si 'forcé' à une date lointaine, on remesh
			DateTime forcedUntil = new DateTime(Hawk.get(FORCED_VERSION_TIMESTAMP, 0L));
			// A forced timestamp later than the next midnight, beyond what forceAppId stores, is
			// removed, which ends the forcing.
			if (forcedUntil.isAfter(DateTime.now().plusDays(1).withMillisOfDay(0))) {
				Hawk.delete(FORCED_VERSION_TIMESTAMP);
			}
		}
		if (currentFix < 2) {
			// si dernière version non générée par nounou (historique...)
			if (ClientConfig.getInstance().parentAppId == 0) {
				// Without a parent app id, the stored id is dropped so getAppId falls back to
				// ClientConfig's appId.
				Hawk.delete(CURRENT_VERSION_ID);
			}
		}

		// Records the highest level, so each step runs at most once per install.
		Hawk.put(FIX_OLD_ID_USAGE_VERSION, 2);
	}

	public static List<Integer> getFavoriteAppIds() {
		// Returns a new empty list when nothing has been stored yet.
		return Hawk.get(FAVORITE_APP_IDS, new ArrayList<Integer>());
	}

	public static void setFavoriteAppIds(List<Integer> fav) {
		Hawk.put(FAVORITE_APP_IDS, fav);
	}

	/**
	 * Results arrive on the worker thread started by the request, not on the caller's thread.
	 */
	public interface OnConfigurationLoaded {
		void onConfigurationError();
		void onConfigurationLoaded(Config config);
	}
}
