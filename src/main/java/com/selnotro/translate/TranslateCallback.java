/*
 * Delivers the translated string back to the code that asked for it.
 */
package com.selnotro.translate;

public interface TranslateCallback {

	void onResult(String result);

}
