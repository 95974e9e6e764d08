/*
 * Application subclass that, at process start, stores the application context and creates the
 * shared API and Cart in static fields used across the app, then initializes the drug id and name
 * lookups.
 */
package com.peldarex.pharm;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldarex.pharm.Cart.Cart;
import com.peldarex.pharm.Drugs.DrugIds;
import com.peldarex.pharm.Drugs.DrugNames;

public class AppClass extends Application {
	public static Context context;
    public static boolean admobEnabled = true;
    public static String filePath = "file:///android_asset/";
    public static boolean spinnerEnabled = false;
    public static boolean isOnline = false;
    
    public static API api;
    public static Cart cart;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before new Cart, whose constructor reads AppClass.context.
        context = getApplicationContext();
        api = new API(context);
        cart = new Cart(api);
        
        new DrugIds(this).init();
        new DrugNames(this).init();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever some active network is reported, without checking that it is connected.
        return activeNetworkInfo != null;
    }    
    
}
