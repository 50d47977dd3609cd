/*
 * Resolves every path from the app's external files folder and does all network and zip work on
 * the calling thread, except downloadFile, which runs it in a MyAsyncTask. Downloads are written
 * to a ".part" file that is renamed only when complete, and a shared Canceller is polled between
 * buffers and between zip entries. Utils.init must have run, since the folder comes from
 * Utils.context.
 */
package com.android.utils;

import android.content.Context;

import com.bappi.utils.MyAsyncTask;
import com.miletor.de.DownloadAndUnzipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's folder on external storage, with one subfolder per language, and the downloads into
 * it.
 */
public class FileUtils {

	public static File getAppFolder() {
		return Utils.context.getExternalFilesDir(null);
	}

	public static File getLanguageFolder(String languageCode) {
		return new File(getAppFolder(), languageCode);
	}

	/**
	 * The names of the files of one language folder that the filter accepts; none when the folder
	 * doesn't exist yet.
	 */
	public static String[] getFileList(String languageCode, FilenameFilter filter) {
		// list returns null when the folder is missing or is not a directory; that case becomes an
		// empty array.
		String[] names = getLanguageFolder(languageCode).list(filter);
		return names != null ? names : new String[0];
	}

	/**
	 * A file in the app's folder, such as a downloaded archive ("/vocab.zip").
	 */
	public static File getFiftyLangFile(String fileName, Context context) {
		// fileName may start with a slash: "/vocab.zip" still resolves inside the app's folder.
		// The context is not used.
		return new File(getAppFolder(), fileName);
	}

	/**
	 * The learning language's audio of one sentence.
	 */
	public static File getLocalFile(Context context, int fileNumber) {
		return new File(getLanguageFolder(Utils.getLearingLanguageCode()), fileNumber + ".mp3");
	}

	public static void deleteLanguageFolders(List<String> languageCodes) {
		for (String languageCode : languageCodes) {
			// With a null filter, every file is deleted and then the language folder itself.
			delete(getLanguageFolder(languageCode), null);
		}
	}

	/**
	 * Deletes the files that the filter accepts in the app's folder and below it.
	 */
	public static void deleteFiles(FilenameFilter filter) {
		File[] files = getAppFolder().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i], filter);
		}
	}

	private static void delete(File file, FilenameFilter filter) {
		// Children are deleted first because File.delete fails on a directory that is not empty.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i], filter);
		}
		// The filter sees each file's parent folder and name; a directory it accepts is removed
		// only if it has been left empty.
		if (filter == null || filter.accept(file.getParentFile(), file.getName())) {
			file.delete();
		}
	}

	/**
	 * Downloads url into file in the background, then calls the listener on the UI thread.
	 */
	public static void downloadFile(Context context, final File file, final DownloadCompleteListener listener, final String url) {
		new MyAsyncTask() {
			Exception exception;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				try {
					// A fresh Canceller is never cancelled and a null listener receives no
					// progress, so this download either finishes or throws.
					download(url, file, new Canceller(), null);
				} catch (Exception e) {
					// Stored in a field here and read in onPostExecute, which AsyncTask runs on
					// the UI thread after the background part ends.
					exception = e;
				}
			}

			@Override
			public void onPostExecute() {
				if (exception == null) {
					listener.success();
				} else {
					listener.exception(exception);
				}
			}
		}.start();
	}

	/**
	 * Downloads the archive at url into the app's folder, unless it is already there, then
	 * extracts its entries into subfolder, each name getting prefix. Stops when the canceller is
	 * cancelled.
	 */
	public static void downloadAndExtractZippedFiles(String url, Context context, Canceller canceller, DownloadAndUnzipListener listener, String prefix, String subfolder) throws IOException {
		File archive = getFiftyLangFile(url.substring(url.lastIndexOf("/")), context);
		// An archive left by an earlier run is reused, while a zero-length one is fetched again.
		if (!archive.exists() || archive.length() == 0) {
			download(url, archive, canceller, listener);
		}
		// A cancelled download leaves no archive behind, so the next call fetches it again.
		if (canceller.isCanclled()) {
			return;
		}
		// Also called when the archive was already present and nothing was fetched.
		listener.downloadedCompleted();
		File folder = new File(getAppFolder(), subfolder);
		folder.mkdirs();
		ZipFile zipFile = new ZipFile(archive);
		try {
			int count = 0;
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements() && !canceller.isCanclled();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					// Only the last part of an entry's name is kept, so "images/cat.png" with
					// prefix "de_" becomes de_cat.png in the subfolder; entries with the same base
					// name overwrite each other.
					copy(zipFile.getInputStream(entry), new File(folder, prefix + new File(entry.getName()).getName()), canceller, null, 0);
				}
				// Directory entries count too: with 40 entries, the tenth reports 10 * 100 / 40 =
				// 25 and the last reports 100.
				listener.progress(++count * 100 / zipFile.size());
			}
		} finally {
			zipFile.close();
		}
		if (!canceller.isCanclled()) {
			listener.unzippingCompleted();
		}
	}

	/**
	 * Fetches url into file; a partial file is removed. An address that can't be resolved throws
	 * UnknownHostException, an answer other than 200 an IOException.
	 */
	private static void download(String url, File file, Canceller canceller, DownloadAndUnzipListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getResponseCode opens the connection; any status other than 200 is reported as an
			// error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage() + ": " + url);
			}
			file.getParentFile().mkdirs();
			// Writing to ".part" first keeps a half-written file away from the final name, where
			// the exists and length check above would take it for a complete archive.
			File part = new File(file.getPath() + ".part");
			copy(connection.getInputStream(), part, canceller, listener, connection.getContentLength());
			// On cancel, or when the rename fails, the part file is removed and the target file
			// stays absent.
			if (canceller.isCanclled() || !part.renameTo(file)) {
				part.delete();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, File file, Canceller canceller, DownloadAndUnzipListener listener, int length) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			// Reading stops when the canceller is set or when read returns -1 at the end of the
			// stream.
			for (int n; !canceller.isCanclled() && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				// getContentLength is -1 when the server sends no length, and then no progress is
				// reported.
				if (listener != null && length > 0) {
					// done is a long so that done * 100 can't overflow: for a 30,000,000-byte
					// file, 15,000,000 bytes done gives 50, while the product as an int would pass
					// the int maximum.
					listener.progress((int) (done * 100 / length));
				}
			}
		} finally {
			// Both streams are closed here, so callers hand over ownership of the connection's or
			// the zip entry's input stream.
			out.close();
			in.close();
		}
	}
}
