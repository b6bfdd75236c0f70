/*
 * Handles the delete key on the price editor of AtvJobPrice. The amount is kept with two decimals,
 * so the last digit is dropped and the point is moved back in front of the last two digits. The
 * listener then calls AtvJobPrice.formatPriceInput and moves the cursor to the end. A key down
 * returns true, which keeps the editor's own delete from running. At "0.00" the key is consumed
 * and the text is left unchanged.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.view.KeyEvent;
import android.view.View;

final class PriceBackspaceListener
  implements View.OnKeyListener
{
  final AtvJobPrice price;

  PriceBackspaceListener(AtvJobPrice price)
  {
    this.price = price;
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event)
  {
    String text = price.priceEditor.getText().toString();
    boolean handled;
    // Other keys and the key release are left unhandled.
    if(keyCode != KeyEvent.KEYCODE_DEL)
        handled = false;
    else
  	  if(event.getAction() == KeyEvent.ACTION_DOWN)
  	  {
  		  handled = true;
  		  if(!text.equals("0.00"))
  		  {
  			  String newText;
  			  if(text.length() <= 0)
  			  {
  				  newText = text;
  			  } else
  			  {
  				  // drop the last digit and put the decimal point back in front of the last two
  				  newText = text.replace(".", "");
  				  // Example: "12.34" becomes "1234", then "123", then "1.23". "0.05" becomes
  				  // "005", then "00"; that is under three digits, so the result is "0.00".
  				  newText = newText.substring(0, newText.length() - 1);
  				  int digitCount = newText.length();
  				  if(digitCount < 3)
  					  newText = "0." + newText;
  				  else
  					  newText = newText.substring(0, newText.length() - 2) + "." + newText.substring(newText.length() - 2);
  			  }
  			   price.priceEditor.setText(newText);
  			   AtvJobPrice.formatPriceInput( price.priceEditor);
  			  // Puts the cursor after the last digit so the next key press edits the end of the
  			  // amount.
  			  price.priceEditor.setSelection(price.priceEditor.length());
  		  }
  		  } else
  	  {
  		  handled = false;
  	  }
    
    return handled;
  }
}
