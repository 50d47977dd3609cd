/*
 * Builds every alert through one private show method, which lays out a padded vertical message, an
 * optional extra view and a row of buttons, puts that layout into a new or supplied dialog and
 * shows it. The public overloads only fill in labels and listeners by position, and popForName
 * adds a text field whose content is handed to its listeners. Progress dialogs come in two kinds:
 * the framework's spinner, and a hand-built bar wrapped in HorizontalProgressDialog so callers can
 * update its message and progress later.
 */
package com.android.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.de.R;

/**
 * Alerts with one to three buttons, the name dialog, progress dialogs and toasts. An alert may be
 * shown in a dialog that is already open, which then shows the new content.
 */
@SuppressWarnings("deprecation")
public class DialogUtils {

	/**
	 * Gets the dialog that holds the button; once a listener is set, the listener must dismiss the
	 * dialog itself if it should close.
	 */
	public interface OnDialogButtonClickListener {
		void onClick(Dialog dialog);
	}

	/**
	 * Like the other listener, but it also gets the text typed at the moment of the click.
	 */
	public interface OnNameInputButtonClickListener {
		void onClick(Dialog dialog, String name);
	}

	/**
	 * duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static Dialog showAlertMessage(Context context, String message) {
		// The cast picks the overload that takes a Dialog; a bare null would match both this one
		// and the (Context, String, String) overload, and the call would not compile.
		return showAlertMessage(context, (Dialog) null, message);
	}

	public static Dialog showAlertMessage(Context context, String title, String message) {
		return showAlertMessage(context, null, title, message, null, null, null, context.getString(R.string.ok), null, null);
	}

	/**
	 * A non-null dialog is reused: its content is replaced by the new message and an OK button.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String message) {
		return showAlertMessage(context, dialog, null, message, null, null, null, context.getString(R.string.ok), null, null);
	}

	public static Dialog showAlertMessage(Context context, String message, OnDialogButtonClickListener listener) {
		// The listener is bound to the OK button, so it must dismiss the dialog itself.
		return showAlertMessage(context, null, null, message, listener, null, null, context.getString(R.string.ok), null, null);
	}

	public static Dialog showAlertMessage(Context context, String message, OnDialogButtonClickListener okListener, OnDialogButtonClickListener cancelListener) {
		// OK and Cancel each get their own listener; a null listener makes its button only
		// dismiss.
		return showAlertMessage(context, null, null, message, okListener, cancelListener, null, context.getString(R.string.ok), context.getString(R.string.cancel), null);
	}

	/**
	 * Shows message and a button for each non-null label. A button without a listener dismisses
	 * the dialog; one with a listener leaves that to it.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message, OnDialogButtonClickListener listener1, OnDialogButtonClickListener listener2,
			OnDialogButtonClickListener listener3, String button1, String button2, String button3) {
		// Labels and listeners are matched by index, so button1 goes with listener1; a null label
		// leaves out that button, and its listener is never called.
		return show(context, dialog, title, message, null, new String[] { button1, button2, button3 }, new OnDialogButtonClickListener[] { listener1, listener2, listener3 });
	}

	/**
	 * Asks for a name; each listener gets the text entered.
	 */
	public static Dialog popForName(Context context, OnNameInputButtonClickListener saveListener, OnNameInputButtonClickListener cancelListener) {
		// Both wrapped listeners capture this same field, so Save and Cancel read one text.
		final EditText editText = new EditText(context);
		return show(context, null, null, context.getString(R.string.enter_your_name), editText, new String[] { context.getString(R.string.save), context.getString(R.string.cancel) },
				new OnDialogButtonClickListener[] { nameListener(saveListener, editText), nameListener(cancelListener, editText) });
	}

	private static OnDialogButtonClickListener nameListener(final OnNameInputButtonClickListener listener, final EditText editText) {
		return new OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				// The text is read when the button is pressed, not when the dialog is built.
				listener.onClick(dialog, editText.getText().toString());
			}
		};
	}

	private static Dialog show(Context context, Dialog dialog, String title, String message, View extraView, String[] labels, final OnDialogButtonClickListener[] listeners) {
		final Dialog alert = dialog != null ? dialog : new Dialog(context);
		LinearLayout layout = newLayout(context, new TextView(context), message);
		if (extraView != null) {
			layout.addView(extraView);
		}
		LinearLayout buttons = new LinearLayout(context);
		// Buttons are added left to right in array order; a null label is skipped but i still
		// advances, so each label stays paired with its listener.
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				// Copied into a final local so the click handler captures this button's listener,
				// not one from a later pass of the loop.
				final OnDialogButtonClickListener listener = listeners[i];
				Button button = new Button(context);
				button.setText(labels[i]);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// alert is passed rather than the dialog parameter, so a dialog created
						// here also reaches the listener.
						if (listener != null) {
							listener.onClick(alert);
						} else {
							alert.dismiss();
						}
					}
				});
				buttons.addView(button);
			}
		}
		layout.addView(buttons);
		alert.setTitle(title);
		// setContentView replaces whatever the dialog showed before, which is how a reused dialog
		// switches to the new message.
		alert.setContentView(layout);
		alert.show();
		return alert;
	}

	/**
	 * A vertical layout showing message in messageView.
	 */
	private static LinearLayout newLayout(Context context, TextView messageView, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding is 16 density-independent pixels: at density 1.5 that is 24 pixels on each
		// side.
		int padding = Math.round(16 * Utils.getDPIFactor(context));
		layout.setPadding(padding, padding, padding, padding);
		messageView.setText(message);
		layout.addView(messageView);
		return layout;
	}

	public static class SpinnerProgressDialog extends ProgressDialog {
		public SpinnerProgressDialog(Context context) {
			super(context);
		}
	}

	public static SpinnerProgressDialog getProgressDialog(Context context) {
		return getProgressDialog(context, null, context.getString(R.string.please_wait));
	}

	public static SpinnerProgressDialog getProgressDialog(Context context, String title, String message) {
		SpinnerProgressDialog dialog = new SpinnerProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Because it can't be cancelled, the back key does not close it; the caller must dismiss
		// it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * A message, a bar with primary and secondary progress (0 to 100) and a cancel button, shown
	 * in the given dialog, or in a new one when it is null.
	 */
	public static class HorizontalProgressDialog {
		public final Dialog dialog;
		public final TextView messageView;
		public final ProgressBar progressBar;

		public HorizontalProgressDialog(Dialog dialog, TextView messageView, ProgressBar progressBar) {
			this.dialog = dialog;
			this.messageView = messageView;
			this.progressBar = progressBar;
		}

		public void setMessage(String message) {
			messageView.setText(message);
		}

		public int getProgress() {
			return progressBar.getProgress();
		}

		public void setProgress(int progress) {
			progressBar.setProgress(progress);
		}

		public void setSecondaryProgress(int progress) {
			progressBar.setSecondaryProgress(progress);
		}

		public void dismiss() {
			dialog.dismiss();
		}
	}

	/**
	 * Note the argument order: message comes before title. The wrapper keeps the views because
	 * this plain Dialog has no progress setters of its own.
	 */
	public static HorizontalProgressDialog getProgressDialog(Context context, Dialog dialog, String message, String title, String cancelText, OnClickListener cancelListener) {
		Dialog progressDialog = dialog != null ? dialog : new Dialog(context);
		// The back key can't close it, so the cancel button is the user's only way out.
		progressDialog.setCancelable(false);
		TextView messageView = new TextView(context);
		LinearLayout layout = newLayout(context, messageView, message);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// With a maximum of 100, progress values are percentages from 0 to 100.
		progressBar.setMax(100);
		layout.addView(progressBar);
		Button cancelButton = new Button(context);
		cancelButton.setText(cancelText);
		// The click listener gets only the button's view, not the dialog, so it must close it
		// through the returned wrapper.
		cancelButton.setOnClickListener(cancelListener);
		layout.addView(cancelButton);
		progressDialog.setTitle(title);
		progressDialog.setContentView(layout);
		progressDialog.show();
		return new HorizontalProgressDialog(progressDialog, messageView, progressBar);
	}
}
