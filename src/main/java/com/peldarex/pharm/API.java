/*
 * Talks to the pharmacy HTTP service: each public method picks an action and path, sends it
 * through _makeGet or _makePost with Basic authorization, and hands the response to _getData,
 * which splits the body into lines. A network or read failure comes back as a null list rather
 * than an exception, so callers test for null.
 */
package com.peldarex.pharm;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class API {

	protected String _baseUrl = "https://api.drugstore.example/pharm/v1/";
	/**
	 * User and password joined by a colon; Base64-encoded into the Authorization header of every
	 * request.
	 */
	protected String _authData = "android"+":"+"YOUR_API_PASSWORD";

	protected Context context;
	
	public API(Context c) {
		context = c;
	}
	public List<String> getRegions() {
		HttpResponse apiRes = _makeGet("get-regions", "");
		return _getData(apiRes);
	}
	public String getPrice(String region, int id) {
		HttpResponse apiRes = _makeGet("get-price", region+"/"+id);
		List<String> prices = _getData(apiRes);
		// Only a body of exactly one line counts as a price; an empty, multi-line or failed
		// response gives null.
		if (prices != null && prices.size() == 1)
			return prices.get(0);
		
		return null;
	}
	public String postOrder(String region, String name, String address, String phone, String comment, List<NameValuePair> drugs) {
		
		// Pairs are joined as name-value with commas, e.g. names 12 and 7 with values 2 and 1
		// become "12-2,7-1".
		StringBuilder sb = new StringBuilder();
		int size = drugs.size();
		for(int i = 0; i < size; ++i) {
			if(i != 0)
				sb.append(",");
			sb.append(drugs.get(i).getName()+"-"+drugs.get(i).getValue());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("address", address));
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("comment", comment));
        nameValuePairs.add(new BasicNameValuePair("drugs", sb.toString()));

        // The region goes into the URL path, e.g. post-order/ua.html, while the customer fields
        // travel in the form body.
        HttpResponse apiRes = _makePost("post-order", region, nameValuePairs);
		List<String> ret = _getData(apiRes);
		
		// Returns the list form of the reply lines, e.g. a one-line reply X becomes "[X]", or null
		// on failure.
		return ret != null ? ret.toString() : null;
	}

	protected HttpResponse _makeGet(String action, String params) {
		// Builds base + action + optional "/params" + ".html": get-price with "ua/42" gives
		// .../get-price/ua/42.html, and empty params give .../get-regions.html.
		String url = _baseUrl + action + (!"".equals(params) ? "/"+params : "") + ".html";
		HttpGet request = new HttpGet(url);
		request.setHeader("Authorization", "Basic "+Base64.encodeToString(_authData.getBytes(), Base64.NO_WRAP ));
		HttpResponse response = null;
		// Exceptions are swallowed so a failed request returns null, which _getData then turns
		// into a null list.
		try {
			HttpClient client = new DefaultHttpClient();
			response = client.execute(request);
		} catch (Exception e) {
		}
		
		return response;
		
	}
	protected HttpResponse _makePost(String action, String params, List<NameValuePair> data) {
		String url = _baseUrl + action + (!"".equals(params) ? "/"+params : "") + ".html";
		HttpPost request = new HttpPost(url);
		request.setHeader("Authorization", "Basic "+Base64.encodeToString(_authData.getBytes(), Base64.NO_WRAP ));
		HttpResponse response = null;
		
		try {
            request.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			response = client.execute(request);
		} catch (Exception e) {
		}
		
		return response;
		
	}
	protected List<String> _getData(HttpResponse response) {
		List<String> data = null;
		String line;
		try {
			// A null response is routed into the catch so it yields null like any other failure.
			if (response == null)
				throw new Exception("UNKNOWN_RESPONSE");
			BufferedReader resp = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Each body line becomes one element; an empty body gives an empty list, not null.
			data = new ArrayList<String>();
			while ((line = resp.readLine()) != null)
				data.add(line);
			resp.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	protected String _detectDeviceId() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	protected String _detectNumber() {
		return "0990000000";
	}
	protected String _detectEmail() {
		return "user@mail.example";
	}
	public String getInfo() {
		// Uses the static AppClass.context rather than the field; the network country code forms
		// the action, e.g. info/ua.html.
		TelephonyManager tm = (TelephonyManager) AppClass.context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        StringBuilder sb = new StringBuilder();
        
        List<String> res = _getData(_makeGet("info/".concat(countryCode), ""));

        // Lines are concatenated without separators; a failed request yields an empty string.
        if (res != null)
            for(String s : res)
                sb.append(s);
        
        return sb.toString();		
	}
	public void postNotFoundDrug(String drugName) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("drug", drugName));
        // The reply is read but its content is ignored.
        _getData(_makePost("post-notfound", "", nameValuePairs));
	}
}
