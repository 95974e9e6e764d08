/*
 * Shopping cart of CartItem entries identified by drug name, mapped to ids through DrugProxy. The
 * country ISO code read from the network at construction serves as the region for price lookups
 * and orders. toString and loadFromString form a round trip for saving and restoring the cart.
 */
package com.peldarex.pharm.Cart;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.peldarex.pharm.API;
import com.peldarex.pharm.AppClass;
import com.peldarex.pharm.Drugs.DrugProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Cart {
	
	protected ArrayList<CartItem> items;
	protected API api;
	protected String countryIso;
	
	public Cart(API api) {
		items = new ArrayList<CartItem>();
		this.api = api;
		
		TelephonyManager tm = (TelephonyManager) AppClass.context.getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = tm.getNetworkCountryIso();
	}
	
	public List<CartItem> getItems() {
		return items;
	}
	
	/**
	 * Adding a name already in the cart replaces its count instead of creating a second entry.
	 */
	public void pushItem(String name, int count) {
		if(!isItemExists(name)) {
			CartItem c = new CartItem();
			c.setDrugId(DrugProxy.getIdByName(name));
			c.setCount(count);
			items.add(c);
		} else {
			setItemCount(name, count);
		}
	}
	
	protected int getItemIndex(String name) {
		// Linear search by resolved name; -1 means absent and is the value the other methods test
		// for.
		int index = -1, iteration = 0;
		for(CartItem ci : items) {
			if(ci.getName().compareTo(name) == 0) {
				index = iteration;
				break;
			}
			iteration++;
		}
		return index;
	}

	protected boolean isItemExists(String name) {
		return (getItemIndex(name) == -1) ? false : true;
	}

	public void setItemCount(String name, int count) {
		if(isItemExists(name)) {
			items.get( getItemIndex(name) ).setCount(count);
		}
	}
	
	public void dropItem(String name) {
		if(isItemExists(name)) {
			items.remove( getItemIndex(name) );
		}
	}
	
	public void loadPrices() {
		for(CartItem ci : items) {
			// One blocking get-price request per item; a failed lookup leaves the item showing
			// "-".
			ci.setPrice( api.getPrice(countryIso, DrugProxy.getIdByName(ci.getName())) );
		}
	}
	
	/**
	 * Precondition: the name must be in the cart, otherwise get(-1) throws.
	 */
	public void loadPrice(String name) {
		items.get( getItemIndex(name) ).setPrice( api.getPrice(countryIso, DrugProxy.getIdByName(name)) );
	}
	
	public void sendOrder(String name, String address, String phone) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for(CartItem ci : items) {
			nameValuePairs.add(new BasicNameValuePair(String.valueOf(ci.getDrugId()), String.valueOf(ci.getCount())));
		}
		// Each pair maps drug id to count; the comment is sent empty and the reply is ignored.
		api.postOrder(countryIso, name, address, phone, "", nameValuePairs);
	}
	
	@Override
	public String toString() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for(CartItem ci : items) {
			nameValuePairs.add(new BasicNameValuePair(String.valueOf(ci.getDrugId()), String.valueOf(ci.getCount())));
		}
		// Produces e.g. "[12=2, 7=1]" for two of drug 12 and one of drug 7.
		return nameValuePairs.toString();
	}
	
	public void loadFromString(String cartString) {
		items.clear();
		String[] pair = cartString
			.replace("[", "")
			.replace("]", "")
			.split(",");
		for(String p : pair) {
			if(p.trim().length() == 0) // an empty cart is saved as "[]"
				continue;
		    // Trimming drops the space after each comma, so " 7=1" splits into 7 and 1.
		    String[] sp = p.trim().split("=");
			pushItem( DrugProxy.getNameById(Integer.parseInt(sp[0])), Integer.parseInt(sp[1]) );
		}
	}
}
