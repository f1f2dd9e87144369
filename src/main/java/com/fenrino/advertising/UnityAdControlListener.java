package com.fenrino.advertising;

/**
 * UnityAdControl calls all of these on the UI thread.
 */
public interface UnityAdControlListener {

	public void adParamsReady();
	public void adDismissed();	
	public void adRewarded();
	public void adDisplayTimeout();
}
