/*
 * Record of one downloadable file that DownloadAdapter reads to fill its row and to fetch the
 * file. Being Serializable lets the whole object travel as an Intent extra, as it does in the
 * ACTION_FINISHED broadcast.
 */
package com.dorrorel.android.softkeyboard.model;

import java.io.Serializable;

/**
 * A file in the download list: its id, where it is fetched from, its name, its length and the
 * percent downloaded so far.
 */
public class FileInfo implements Serializable
{
	private int fileId;
	private String url;
	private String fileName;
	private int length;
	/**
	 * Percent from 0 to 100, as DownloadAdapter computes it.
	 */
	private int finished;

	public FileInfo( int fileId, String url, String fileName, int length, int finished )
	{
		this.fileId = fileId;
		this.url = url;
		this.fileName = fileName;
		this.length = length;
		this.finished = finished;
	}

	public int getFileId()
	{
		return fileId;
	}

	public String getUrl()
	{
		return url;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getFinished()
	{
		return finished;
	}

	public void setFinished( int finished )
	{
		this.finished = finished;
	}
}
