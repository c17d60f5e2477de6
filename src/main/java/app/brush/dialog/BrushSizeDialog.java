/*
 * Shows a dialog with a seek bar for choosing a brush size and reports the chosen value to a
 * registered listener. The factory stores a positive starting size in the fragment arguments.
 * onCreate copies that size into brushSize, and onCreateDialog uses it to preset the seek bar and
 * its label. Moving the bar rewrites the label. Pressing Ok hands the bar's current progress to
 * the listener given through setListener.
 */
package app.brush.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordarix.photobgchanger.R;

public class BrushSizeDialog extends DialogFragment{

    private TextView minValueView;
    private TextView maxValueView;
    private TextView brushSizeView;
    /**
     * Starting size shown on the seek bar; it stays 0 unless a positive value arrived through the
     * fragment arguments.
     */
    private int brushSize;
    private SeekBar seekBar;
    /**
     * Callback for the chosen size; the Ok handler passes the seek bar's int progress widened to
     * float, so a progress of 12 arrives as 12.0.
     */
    public interface OnSizeSelectedListener {

        void onSizeSelected(float size);
    }

    // Use that to notify the caller when a size was selected
    private BrushSizeDialog.OnSizeSelectedListener listener;

    /*
        * Factory method for this fragment class. Constructs a new brush size dialog with the current brush size.
         * Use 0 if brushSize parameter is not valid
     */
	public static BrushSizeDialog newInstance(int brushSize){
		BrushSizeDialog frag = new BrushSizeDialog();
		Bundle args = new Bundle();


		// With a size of 0 or a negative size no arguments are attached, so getArguments returns
		// null in onCreate and the dialog starts at 0.
		if ( brushSize > 0 ){
			args.putInt("current_brush_size", brushSize);
			frag.setArguments(args);
		}
		
		return frag;
	}

    // Set the size selected listener
    public void setListener(BrushSizeDialog.OnSizeSelectedListener listener) {
            this.listener = listener;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();

            // Both checks are needed because the factory leaves the arguments unset for
            // non-positive sizes.
            if(bundle != null && bundle.containsKey("current_brush_size")){
                int currentBrushSize = bundle.getInt("current_brush_size", 0);

                if( currentBrushSize > 0 ){
                    brushSize = currentBrushSize;
                }
            }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_brush, null);

            if ( v != null ){

                minValueView = v.findViewById(R.id.text_view_min_value);
                // The min and max labels only display these integer resources; this code does not
                // apply them to the seek bar's range.
                int minValue = getResources().getInteger(R.integer.min_size);
                minValueView.setText(String.valueOf(minValue));

                maxValueView = v.findViewById(R.id.text_view_max_value);
                maxValueView.setText(String.valueOf(getResources().getInteger(R.integer.max_size)));

                brushSizeView = v.findViewById(R.id.text_view_brush_size);

                // The label is filled here because the change listener is attached only after
                // setProgress, so the initial progress does not reach it; at size 0 the layout's
                // own label text stays.
                if (brushSize > 0){
                    String brushSizeText = getResources().getString(R.string.label_brush_size) + " " + brushSize;
                    brushSizeView.setText(brushSizeText);
                }

                seekBar = v.findViewById(R.id.seek_bar_brush_size);
                seekBar.setProgress(brushSize);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Runs on every progress change, whether from touch or from
                                    // code; for example, progress 7 shows the label string
                                    // followed by " 7".
                                    String brushSizeText = getResources().getString(R.string.label_brush_size) + " " + progress;
                                    brushSizeView.setText(brushSizeText);
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                    }
                );
            }
            builder.setTitle("Choose new brush size").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                                           // A dialog brought back after a recreation has no
                                           // listener, so its Ok only closes it.
                                           // seekBar is assigned only when the layout inflated.
                                           if (listener != null) {
                                               listener.onSizeSelected(seekBar.getProgress());
                                           }
                                           dialog.dismiss();
					}
			}).setView(v);

            // Create the AlertDialog object and return it
            return builder.create();
	}

	

}
