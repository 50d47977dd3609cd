/*
 * Result callbacks for FileUtils.downloadFile, run on the UI thread; exactly one of the two is
 * called per download.
 */
package com.android.utils;

public interface DownloadCompleteListener {
	void success();

	void exception(Exception e);
}
