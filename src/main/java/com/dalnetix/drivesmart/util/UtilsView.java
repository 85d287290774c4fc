package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for text, images and views. Every method expects a non-null view, except
 * removeHintOnFocus and scaleToMatchParentWidth, which return early on null.
 */
public class UtilsView {

	/**
	 * Underlines a TextView completely
	 * @param tv The TextView to underline
	 */
	public static void underlineTextView(TextView tv) {
		  SpannableString content = new SpannableString(tv.getText());
		  content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		  tv.setText(content);
	}
	
	/**
	 * Underlines an string contained in a TextView 
	 * @param tv The TextView to scan
	 * @param str The String to underline
	 */
	public static void underlineContainedStringInTextView(TextView tv, String str){
		underlineContainedStringInTextView(tv, str, false, null);
	}
	
	/**
	 * Underlines an string contained in a TextView 
	 * @param tv The TextView to scan
	 * @param str The String to underline
	 * @param caseSensitive true to search case sensitive string
	 */
	public static void underlineContainedStringInTextView(TextView tv, String str, boolean caseSensitive, ClickableSpan listener){
	    String strTexto;
	    // str must be non-null, because toLowerCase runs outside the try block.
	    if (!caseSensitive) {
	        strTexto = str.toLowerCase();
	    }else{
	        strTexto = str;
	    }
	    SpannableString content = new SpannableString(tv.getText());
	    int position = 0;
	    // If str is not found, these defaults cover the whole text, so the entire TextView gets
	    // underlined or becomes clickable.
	    int length = content.length();
	    try{
	      // Only the first occurrence of the search string is spanned.
	      String strFuente = caseSensitive ? tv.getText().toString() : tv.getText().toString().toLowerCase();
	      if (strFuente.contains(strTexto)) {
	         position = strFuente.indexOf(strTexto);
	         length = strTexto.length();
	       }
	    }catch (Exception e){
	      e.printStackTrace();
	    }

	    if (listener == null) {
	       content.setSpan(new UnderlineSpan(), position, position+length, 0);
	    }else{
	       content.setSpan(listener, position, position+length, 0);
	    }
	    tv.setText(content);
	}
	
	/**
	 * Removes a hint on focus and shows it again on focus lost
	 * @param view The view
	 */
	public static void removeHintOnFocus(EditText view) {
		if (view == null || view.getHint() == null) {
			return;
		}

		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Holds the hint captured on the latest focus gain. It is null until the first focus
			// gain, so losing focus before then sets a null hint.
			String hint = null;

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hint = view.getHint().toString();
					view.setHint("");
				} else {
					view.setHint(hint);
				}
			}
		});
	}
	
	/**
     * Sets the text depending on the given size; the singular text is
     * converted to Arabic digits when the App is in Arabic language mode.
     * @param ctx
     * @param txt
     * @param smallTxt
     * @param bigTxt
     * @param size
     */
    public static void setTextByNumber(Context ctx, TextView txt, int smallTxt, int bigTxt, int size) {
        // Only exactly 1 takes the singular resource. 0 and negative sizes use bigTxt with size as
        // its format argument. The Arabic digit conversion applies to the singular text only.
        if (size == 1) {
            String str = ctx.getResources().getString(smallTxt);
            if (UtilsLanguage.getCurrentLanguageCode().equalsIgnoreCase("ar")) {
                str = UtilsLanguage.latinToArabic(str);
            }
            txt.setText(str);
        } else {
            txt.setText(ctx.getResources().getString(bigTxt, size));
        }
    }
	
	/**
	 * Scales an imageview to match the parent width
	 * @param imageView
	 */
	public static void scaleToMatchParentWidth(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		
		// The drawable must be a BitmapDrawable, or this cast throws.
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		float factor = ((float) Application.displayWidth)/((float) bitmap.getWidth());
		
		// Only scales up, so images as wide as the display or wider are left as they are. Example:
		// display width 1080 and a 540x300 bitmap give factor 2.0 and a 1080x600 bitmap.
		if (factor <= 1) {
			return;
		}
		
		int height = (int)(bitmap.getHeight() * factor);
        int width = (int)(bitmap.getWidth() * factor);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        imageView.setImageBitmap(scaled);
    }
	
	/**
	 * Returns the value in meters reworked to kilometers with format.
	 * @param meters
	 * @return
	 */
	public static String formatDistance(double meters) {
        double distance;
        String fmtString = "%.2f";
        
            // Calculations in meters
            distance = meters/1000;
            // The thresholds compare the unrounded value: 3456 m gives "3.46", 45678 m gives
            // "45.7" and 123456 m gives "123", but 9999 m gives "10.00". The decimal separator
            // follows the default locale.
            if (distance < 10.0) {
                fmtString = "%.2f";
            } else if (distance < 100.0) {
                fmtString = "%.1f";
            } else {
                fmtString = "%.0f";
            }
        
        return String.format(fmtString, distance);
    }
	
	/**
	 * Formats a distance in kilometers into the given string resource
	 * 
	 * @param distance The distance to format
	 * 
	 * @return The formatted distance
	 */
	public static String formatDistance(double distance, int resourceId){
		// The value is passed on as meters and divided by 1000 there.
		String s = formatDistance(distance);
		Context appContext = Application.getContext();
		return appContext.getString(resourceId, new Object[] {s});
	}
	
	/**
     * Returns a PNG off the drawing cache of v
     * 
     * @param v The view
     * 
     * @return a byte[] as the picture's data
     */
    public static byte[] convertToPNG(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // Copies the cache, so the bitmap stays usable after the cache is disabled on the next
        // line.
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] image = bos.toByteArray();
        // The bitmap can be recycled here because its bytes are already in the stream.
        bmp.recycle();
        
        return image;
    }
    
    /**
     * Hides the keyboard
     * @param ctx
     */
    public static void hideKeyboard(Context ctx, EditText view) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
	/**
     * Obtiene la orientación actual.
     * @param context
     * @return
     */
    public static SlideMenuActivity.OrientationTypes getCurrentRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getOrientation returns a display rotation constant, not a portrait or landscape flag.
        // ROTATION_0 and any unlisted value map to portrait.
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        
        SlideMenuActivity.OrientationTypes orientationType;
        
        switch (orientation) {
        case Surface.ROTATION_90:
            orientationType = SlideMenuActivity.OrientationTypes.ORIENTATION_LANDSCAPE;
            break;
        case Surface.ROTATION_270:
            orientationType = SlideMenuActivity.OrientationTypes.ORIENTATION_REVERSE_LANDSCAPE;
            break;
        case Surface.ROTATION_180:
            orientationType = SlideMenuActivity.OrientationTypes.ORIENTATION_REVERSE_PORTRAIT;
            break;
        default:
            orientationType = SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT;
            break;
        }
        
        return orientationType;
    }
    
    /**
     * Sets a TextView's text in upper case
     * @param contextual Context
     * @param view View reference
     * @param res String resource id
     */
    public static void upperCaseTextView(Context contextual, TextView view, int res) {
    	String label = contextual.getResources().getString(res);
    	
    	upperCaseTextView(view, label);
    }
    
    /**
     * Sets the given label in upper case as the TextView's text
     * @param view
     * @param label
     */
    public static void upperCaseTextView(TextView view, String label) {
    	// toUpperCase without a Locale uses the default locale.
    	view.setText(label.toUpperCase());
    }
    
    /**
     * Sets the TextView's own text in upper case
     * @param view
     */
    public static void upperCaseOwnValue(TextView view) {
    	upperCaseTextView(view, view.getText().toString());
    }
}
