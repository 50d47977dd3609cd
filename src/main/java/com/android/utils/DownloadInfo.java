/*
 * Holds four values in final fields that only the constructor sets and the getters only read, so
 * an instance never changes once built and can be handed to another thread after creation.
 */
package com.android.utils;

/**
 * One archive to download and extract: its address, the prefix its entries get, the preference
 * key set true once it is installed (or null) and the folder it is extracted into.
 */
public class DownloadInfo {
	private final String fileUrl;
	private final String filePrefix;
	private final String key;
	private final String subfolder;

	public DownloadInfo(String fileUrl, String filePrefix, String key, String subfolder) {
		this.fileUrl = fileUrl;
		this.filePrefix = filePrefix;
		this.key = key;
		this.subfolder = subfolder;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFilePrefix() {
		return filePrefix;
	}

	public String getKey() {
		return key;
	}

	public String getSubfolder() {
		return subfolder;
	}
}
