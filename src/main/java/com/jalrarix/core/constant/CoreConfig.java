/*
 * Immutable settings holder. Only CorePreferences can build it, because the constructor is
 * package-private.
 */
package com.jalrarix.core.constant;

/** Settings read from the app manifest's meta-data. */
public class CoreConfig {

	private final String analyseChannel;

	CoreConfig(String analyseChannel) {
		this.analyseChannel = analyseChannel;
	}

	/** The distribution channel (meta-data ANALYSE_CHANNEL), "default" when unset. */
	public String getAnalyseChannel() {
		return analyseChannel;
	}
}
