package com.telvitor.bodyguards.entity;

import android.graphics.Bitmap;

/**
 * One pushed news item. Two items are equal when their stored ids are.
 */
public class PushInfo {

	private int id;
	private String title;
	private String content;
	/** Comma-separated image paths: full http URLs or server paths under /data/upload/. */
	private String imagePath;
	/** When it arrived, in seconds. */
	private long date;
	/** The downloaded image, null until it arrives. */
	private Bitmap bitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PushInfo && id == ((PushInfo) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
