/*
 * A BaseDialog that inflates the loading progress layout.
 */
package com.qualavan.sleep.widget;

import com.qualavan.sleep.R;

public class ProgressDialog extends BaseDialog {

	public ProgressDialog() {
		super(R.layout.dialog_progress_loading);
	}

}
