/*
 * Callbacks handed to FileUtils.downloadAndExtractZippedFiles, which MainActivity turns into
 * progress dialog updates.
 */
package com.miletor.de;

/**
 * Hears one archive's download and extraction. progress is the percent of the current step.
 */
public interface DownloadAndUnzipListener {
	void progress(int percentage);

	void downloadedCompleted();

	void unzippingCompleted();
}
