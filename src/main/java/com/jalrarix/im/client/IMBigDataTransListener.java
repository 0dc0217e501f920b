package com.jalrarix.im.client;

/**
 * Result of a send; {@link IMManager#RESULT_SUCCESS} (31) means the message went out.
 */
public interface IMBigDataTransListener {

	void onResult(int result);
}
