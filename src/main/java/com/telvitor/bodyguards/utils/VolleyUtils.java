package com.telvitor.bodyguards.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Form posts to the account server on a request queue of its own.
 */
public class VolleyUtils {

	private final RequestQueue mQueue;

	/**
	 * @param message the text of a progress dialog; the posts used here show none
	 */
	public VolleyUtils(Context context, String message) {
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/** Posts the params as a form, with no progress dialog. */
	public void postNoProgress(Object tag, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener,
			final Map<String, String> params) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		request.setTag(tag);
		mQueue.add(request);
	}

	/** Cancels every request of this queue. */
	public void cancel() {
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}
}
