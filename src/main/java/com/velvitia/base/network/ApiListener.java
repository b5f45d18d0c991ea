/*
 * Callback that receives progress as a whole-number percent.
 */
package com.velvitia.base.network;

public interface ApiListener {
	void showProgress(int percent);
}
