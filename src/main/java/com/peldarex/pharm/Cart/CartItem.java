/*
 * Holds one cart line: a drug id, a count, and a price string with the time it was last set.
 */
package com.peldarex.pharm.Cart;

import com.peldarex.pharm.Drugs.DrugProxy;

import java.util.Date;

public class CartItem {

	protected int drugId;
	protected int count;
	protected String price = "";
	protected Date priceUpdated = new Date();
	
	public int getDrugId() {
		return drugId;
	}
	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}
	public String getName() {
		return DrugProxy.getNameById(drugId);
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		// Negative counts become 1; zero is kept.
		this.count = (count < 0) ? 1 : count;
	}
	public String getPrice() {
		return price.equals("") ? "-" : price;
	}
	public void setPrice(String price) {
		try {
			// Integer text is normalized, e.g. "0120" to "120"; anything else, including null,
			// stores "-", so after any call price is never empty and only age triggers a reload.
			this.price = String.valueOf(Integer.parseInt(price));
		} catch (Exception e) {
			this.price = "-";
		}
		priceUpdated = new Date();
	}
	// Prices older than one hour are reloaded
	public boolean isUpdateNeeded() {
		java.util.Date now = new java.util.Date();
		return ( (now.getTime() - priceUpdated.getTime()) > 3600000 || price.equals("") );
	}

}
