/*
 * Callback invoked when the advertising parameters change.
 */
package com.fenrino.advertising;

public interface ParamListener {

	
	
	public void paramsChanged();
}
