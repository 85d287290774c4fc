package com.dalnetix.drivesmart.view.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.recorder.AutoStopManager;
import com.dalnetix.drivesmart.security.Debugger;

import java.lang.reflect.Field;

/**
 * Fragment which contains a NumberPicker dialog. This class is used in the settings view to set
 * the time to stop automatically the trip.
 */
public class NumberPickerDialogFragment extends DialogFragment implements 
	View.OnClickListener{
	
	/****************************************************************************************************************
	 * CONSTANTS
	 ****************************************************************************************************************/
	
	private static final String TAG = "NumberPickerDialogFragment";

	/****************************************************************************************************************
	 * FIELDS
	 ****************************************************************************************************************/

	private NumberPickerListener listener;
	
	//Number Picker object
	private NumberPicker np;

	/****************************************************************************************************************
	 * INNER CLASSES
	 ****************************************************************************************************************/

    /**
     * Listener interface to notify of the minutes selection in the number picker.
     */
    public interface NumberPickerListener {
        void onNumberSelected(int number);
    }

	/****************************************************************************************************************
	 * METHODS 
	 ****************************************************************************************************************/
	
	
	/**
     * Method to set the numberPicker listener
     * @param numberPickerListener The listener notified of the selected number.
     */
    public void setNumberPickerListener(NumberPickerListener numberPickerListener) {
        this.listener = numberPickerListener;
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(R.string.settings_stop_automatically_driving_time);
		
        View gv = inflater.inflate(R.layout.autostop_number_picker_dialog, container);
		
		np = (NumberPicker) gv.findViewById(R.id.number_picker);
        	
		// Keep the picker's text field from taking focus
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
        // The allowed range is 1 to 5 minutes. With wrap turned off, the wheel stops at both ends.
        np.setMaxValue(5);
        np.setMinValue(1);
        // Set current value to the value selected by the user:
        np.setValue(AutoStopManager.getInstance().getCurrentMinutesAutostop());
        np.setWrapSelectorWheel(false);
        
        gv.findViewById(R.id.btn_accept).setOnClickListener(this);
     	
        // Change the number picker text color to Black
        int colorBlack = Application.getContext().getResources().getColor(R.color.black);
        setNumberPickerTextColor(np, colorBlack);
        
        return gv;
	}

    @Override
    public void onClick(View v) {
    	
    	Debugger.debug(TAG, "number picker dialog clicked!!");
    	
    	int minutes = np.getValue();

    	// The listener must be set through setNumberPickerListener before the button is clicked,
    	// because it is not checked for null.
    	listener.onNumberSelected(minutes);

        // Dismiss the dialog
        this.getDialog().dismiss();
    }
    
    
    /**
     * This method changes the NumberPicker Text color. After executing this method the text will
     * be changed to the specified color parameter.
     * @param numberPicker The Number Picker object the text color is going to be changed.
     * @param color The new color for the text.
     * @return boolean True if the color has been changed.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker,
            int color){
        // The wheel draws the values around the current one with the private paint
        // mSelectorWheelPaint, which setTextColor does not reach, so that paint is changed through
        // reflection. Returns false if there is no EditText child or the field cannot be read. A
        // failure is only logged, and the picker keeps its default colors.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            final View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    ((EditText)child).setTextSize(15);
                    // Redraws the wheel so the new paint color shows at once.
                    numberPicker.invalidate();
                    // Only the first EditText child is handled.
                    return true;
                }
                catch(NoSuchFieldException e){
                	Debugger.warning("setNumberPickerTextColor", "" + e);
                }
                catch(IllegalAccessException e){
                	Debugger.warning("setNumberPickerTextColor", "" + e);
                }
                catch(IllegalArgumentException e){
                	Debugger.warning("setNumberPickerTextColor", "" + e);
                }
            } else if (child instanceof View){
            }
        }
        return false;
    }

	
}
