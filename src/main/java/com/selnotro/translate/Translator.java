/*
 * Contract for a translation engine: it is set up with a context and an app id, and it returns
 * results through a callback.
 */
package com.selnotro.translate;

import android.content.Context;
import android.support.annotation.Nullable;

public interface Translator {

	void init(Context context, String appId);

	void translate(String text, @Nullable Integer src, Integer dest, TranslateCallback callback);

}
