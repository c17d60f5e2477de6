/*
 * Builds its dialog in code each time onCreateDialog runs: a single-line EditText inside an
 * AlertDialog, whose Ok button reads the field and whose Cancel only closes. The listener is an
 * ordinary field set after newInstance, so a copy of the fragment that the framework rebuilds has
 * none.
 */
package app.brush.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/*
 * Dialog that asks for a line of text; the text goes to OnTextEnteredListener when Ok is tapped.
 */
public class AddTextDialog extends DialogFragment {

	public interface OnTextEnteredListener {

		void onTextEntered(String text);
	}

	private OnTextEnteredListener listener;

	public static AddTextDialog newInstance() {
		return new AddTextDialog();
	}

	public void setListener(OnTextEnteredListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText input = new EditText(getActivity());
		input.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Enter text").setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A rebuilt dialog has no listener, and this check lets Ok still close it
						// without throwing.
						if (listener != null) {
							listener.onTextEntered(input.getText().toString());
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel", null);
		return builder.create();
	}
}
