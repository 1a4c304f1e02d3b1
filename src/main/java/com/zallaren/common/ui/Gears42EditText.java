/*
 * Limits every instance of this EditText to a maximum length read from an integer resource: each
 * constructor calls addLengthChecks after the superclass constructor. setFilters replaces any
 * earlier filters, including one set by an XML maxLength attribute. If the resource can't be read,
 * the failure is logged and no length filter is set.
 */
package com.zallaren.common.ui;

import app.ids.DimenIds;
import app.settings.Logger2;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class Gears42EditText extends EditText {

	  public Gears42EditText(Context context) {
	        super(context);
	        addLengthChecks();
	    }
	  private void addLengthChecks() {
		  try{
		        final int mMaxLength = getResources().getInteger(DimenIds.dimenPadding);

			  InputFilter[] fArray = new InputFilter[1];
			  fArray[0] = new InputFilter.LengthFilter(mMaxLength);
			  this.setFilters(fArray);
		  }catch (Throwable th)
		  {
			  Logger2.writeLog("Unable to restrict size of EditText");
		  }
	  }
	  public Gears42EditText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        addLengthChecks();
		  
	    }
	  
	  public Gears42EditText(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        addLengthChecks();
	    }

	  
	
}
