package app.brush.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.tordarix.photobgchanger.R;

/*
 * Dialog that lets the user pick a color from a fixed list
 */
public class ColorDialog extends DialogFragment {
	
	// Used to return the selected color 
        // to the listener
	public interface OnColorSelectedListener {

        	/**
        	 * The color is an ARGB int as defined by android.graphics.Color.
        	 */
        	void onColorSelected(int color);
	}

        // Use that to notify the caller when a color was selected
	private OnColorSelectedListener listener;

        /*
         * Factory method for this fragment class. Constructs a new color dialog
        */
	public static ColorDialog newInstance() {
		return new ColorDialog();
	}

        // Set the color selected listener
	public void setListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

        /**
         * The order of this list is the item index passed to onClick. The switch below matches
         * these exact names, so a renamed or added entry needs a matching case, or it yields
         * TRANSPARENT.
         */
        private static final String[] colorNames = { "Black", "White", "Red" };
	
               @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A dialog brought back after a recreation has no listener, so a tap only closes it.
        builder.setTitle(R.string.color_dialog_message)
                .setItems(colorNames, new DialogInterface.OnClickListener() {
			
                    	public void onClick(DialogInterface dialog, int which) {
                          System.out.println(which);
                          int color = Color.TRANSPARENT;

                          // which indexes colorNames, so it stays within the list bounds.
                          switch (colorNames[which]) {
                              case "Black":
                                  color = Color.BLACK;
                                  break;
                              case "White":
                                  color = Color.WHITE;
                                  break;
                              case "Red":
                                  color = Color.RED;
                                  break;
                              // This is unreachable for the current three names.
                              default:
                                  color = Color.TRANSPARENT;
                          }

			  // Notify the listener about the color selection
                          if (listener != null) {
                              listener.onColorSelected(color);
                          }
                		
                   	}
                });

        return builder.create();
    }
}
