/*
 * Shows a titled warning built from two string resource ids, with a single OK button that
 * dismisses it. Callers pass ids, not text.
 */
package org.norletra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Warning dialogs shown by the conversion tasks.
 */
public class DialogHelper {

	public static void showWarning(Activity activity, int titleId, int messageId) {
		new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
