/*
 * List adapter rendering the cart's items, each row with a name, a tappable count and a price or
 * loading indicator. It is built on the very list Cart.getItems returns, so changes made through
 * the Cart show after notifyDataSetChanged. Tapping a count opens a numeric dialog; entering 0
 * leads to a second dialog that removes the item.
 */
package com.peldarex.pharm.Cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.peldarex.pharm.R;

public class CartAdapter extends ArrayAdapter {

	protected Activity activity = null;
	protected Cart cart = null;
	
	public CartAdapter(Activity activity, Cart cart) {
		super(activity, R.layout.cart_item, cart.getItems());
		this.activity = activity;
		this.cart = cart;
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View row = convertView;

        // Recycled rows are reused; only a missing row is inflated.
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.cart_item, null);
        }

        // Reads the cart's list by position, which matches the adapter's own list since both are
        // the same object.
        final CartItem currentItem = cart.getItems().get(position);

        TextView title = (TextView)row.findViewById(R.id.title);
        title.setText(currentItem.getName());
        
        final TextView picker = (TextView)row.findViewById(R.id.itemCount);
        picker.setText(String.valueOf(currentItem.getCount()));
        picker.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText nPicker = new EditText(CartAdapter.this.getContext());
				nPicker.setInputType(InputType.TYPE_CLASS_NUMBER); 
				nPicker.setText(picker.getText().toString());

				AlertDialog.Builder alert = new AlertDialog.Builder(CartAdapter.this.getContext())  
				    .setTitle(currentItem.getName())
				    .setView(nPicker)
				    .setPositiveButton(R.string.confirmAmount, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	// Only the exact text "0" asks for deletion; "00" parses to a count of
				        	// 0 in the branch below, and empty input changes nothing.
				        	if(nPicker.getText().toString().equals("0")) {
				        		AlertDialog.Builder delAlert = new AlertDialog.Builder(CartAdapter.this.getContext())  
				        		.setTitle(R.string.delItemMessage)
							    .setPositiveButton(R.string.delItemYes, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int whichButton) {
							        	CartAdapter.this.cart.dropItem(currentItem.getName());
							        	// Refreshes the list so the dropped row disappears.
							        	CartAdapter.this.notifyDataSetChanged();
							        }
								}).setNegativeButton(R.string.delItemNo, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
				        		AlertDialog delDialog = delAlert.create();  
				        		delDialog.show();
				        	} else if(nPicker.getText().length() > 0) {
					            // Updates the item in place; the row label is set by hand because
					            // no notifyDataSetChanged follows.
					            currentItem.setCount(Integer.parseInt(nPicker.getText().toString()));
					        	picker.setText(nPicker.getText().toString());
					            dialog.dismiss(); 
				        	}
				        }
				    });  
				AlertDialog countDialog = alert.create();  

				// The keyboard is requested once the dialog is showing, when the EditText is
				// attached to a window.
				countDialog.setOnShowListener(new DialogInterface.OnShowListener(){
					@Override
				    public void onShow(DialogInterface dialog) {
				        InputMethodManager imm = (InputMethodManager) CartAdapter.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.showSoftInput(nPicker, InputMethodManager.SHOW_IMPLICIT);                                 
				    }
				});				
				countDialog.show();
			}
		});
        
        // Stale or never-loaded prices show a progress indicator; this method does not fetch them,
        // it only reflects isUpdateNeeded.
        if(currentItem.isUpdateNeeded()) {
        	row.findViewById(R.id.price).setVisibility(View.GONE);
        	row.findViewById(R.id.priceLoadProgress).setVisibility(View.VISIBLE);
        } else {
	        TextView price = (TextView)row.findViewById(R.id.price);
	        price.setText(currentItem.getPrice());
	        price.setVisibility(View.VISIBLE);
	        row.findViewById(R.id.priceLoadProgress).setVisibility(View.GONE);	
        }
        
        return row;
    } 	
}
