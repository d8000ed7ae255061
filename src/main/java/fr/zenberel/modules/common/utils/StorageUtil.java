/*
 * Resolves, reads and writes image files in a public gallery folder and in the app's private files
 * directory. Path helpers pass through safeFile, which creates missing parent folders, so merely
 * asking for a gallery or private file can create its folder. The gallery bitmap helpers append
 * the .jpg suffix themselves, so callers pass bare names to them.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class StorageUtil
{

	public StorageUtil()
	{
	}

	/**
	 * Throws IOException when the parent folder is missing and cannot be created; the file itself
	 * is not created, and the path must have a parent.
	 */
	private static File safeFile(File f) throws IOException
	{
		File p = f.getParentFile();
		if (!p.exists())
		{
			if (!p.mkdirs())
			{
				throw new IOException("Can't create folder " + p);
			}
		}

		return f;
	}

	private static File privateFolder(Context context)
	{
		final File filesDirectory = context.getFilesDir();

		Logger.trace(filesDirectory.getAbsolutePath());

		return filesDirectory;
	}

	public static File galleryFolder()
	{
		// Public DCIM/Zenberel folder, so reading and writing depend on external storage access.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Zenberel");

		return f;
	}

	public static File galleryFile(String filename) throws IOException 
	{
		return safeFile(new File(galleryFolder(), filename));
	}

	public static final String IMG_EXTENSION = ".jpg";

	public static Bitmap getGalleryBitmap(String filename) throws IOException
	{
		File f = galleryFile(filename+IMG_EXTENSION);
		// EXIF is read before decoding so fixOrientation receives the orientation metadata of the
		// same file.
		ExifInterface ei = new ExifInterface(f.getAbsolutePath());
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		b = BitmapUtils.fixOrientation(b,ei);
		return b;
	}

	public static Bitmap getSmallBitmap(String filename, int minSize) throws IOException {
		try {
			File f = galleryFile(filename + IMG_EXTENSION);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream bounds = new FileInputStream(f);
			BitmapFactory.decodeStream(bounds, null, options);
			IOUtils.closeQuietly(bounds);

			int scale = 1;
			// Doubles the sample size while both halved sides still reach minSize: a 4000x3000
			// image with minSize 500 stops at scale 4, giving about 1000x750.
			while ((options.outWidth / scale / 2 >= minSize) && (options.outHeight / scale / 2 >= minSize)) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			InputStream in = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			IOUtils.closeQuietly(in);

			return b;
		} catch (FileNotFoundException e) {
			Logger.warn("Couldn't find thumbnail %s", filename);
			return null;
		}
	}

	public static void writeBitmap(Bitmap bitmap, String filename) throws IOException
	{
		FileOutputStream fileOutput = null;
		try
		{
			File f = galleryFile(filename+IMG_EXTENSION);
			fileOutput = new FileOutputStream(f);
			// JPEG at quality 100; the stream is closed in finally even when file creation or
			// compression fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
		}
		finally
		{
			IOUtils.closeQuietly(fileOutput);
		}
	}

	public static void copyFile(URL uri, File toFile) throws IOException
	{
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = uri.openStream();
			out = new FileOutputStream(toFile);

			IOUtils.copy(in, out);
		}
		catch (Exception e)
		{
			// The failure is logged and rethrown, and both streams are closed quietly whichever
			// way the copy ends.
			Logger.trace("copy file Exception "+ uri + " "  + toFile + " " + e);
			throw e;
		}
		finally
		{
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}

	}

	public static File privateFile(Context context, String filename) throws IOException
	{
		return safeFile(new File(privateFolder(context), filename));
	}

	public static File getFilePathBitmap(String downloadedImageName) throws IOException
	{
		String imageName = downloadedImageName;
		// Every .jpg occurrence is stripped before one is appended, so a.jpg and a both resolve to
		// a.jpg.
		if (downloadedImageName.contains(".jpg"))
			imageName = downloadedImageName.replace(".jpg", "");

		return galleryFile(imageName+".jpg");
	}

	public static boolean deleteFile(String downloadedImageName) throws IOException {
		String imageName = downloadedImageName;
		// The suffix is added only when .jpg appears nowhere in the name; returns false when the
		// file does not exist.
		if (!imageName.contains(".jpg"))
			imageName += ".jpg";

		File file = galleryFile(imageName);

		if (file != null && file.exists()) {
			return file.delete();
		} else {
			return false;
		}
	}
}
