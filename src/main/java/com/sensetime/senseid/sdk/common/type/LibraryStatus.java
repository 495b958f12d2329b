package com.sensetime.senseid.sdk.common.type;

/** State of a library: INITIALIZED after the licence check, PREPARED after createHandle */
public enum LibraryStatus {
	/**
	 * The start state. A failed createHandle puts the library back here.
	 */
	IDLE,
	INITIALIZED,
	PREPARED
}
