package com.sensetime.senseid.sdk.common.type;

/** Width and height in pixels */
public final class Size {

	/**
	 * No checks are made: zero or negative values are kept as given.
	 */
	private final int mWidth;
	private final int mHeight;

	/** A size of width x height pixels */
	public Size(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** @return width in pixels */
	public int getWidth() {
		return mWidth;
	}

	/** @return height in pixels */
	public int getHeight() {
		return mHeight;
	}
}
