/*
 * A plain Dialog whose setView makes the given view its whole content.
 */
package com.dorveto.snow.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class MaterialDialog extends Dialog {
	public MaterialDialog(Context context) {
		super(context);
	}

	public void setView(View view) {
		setContentView(view);
	}
}
