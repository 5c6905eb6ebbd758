/*
 * Inflates the test layout and implements Volley's success and error listeners, printing each
 * response or error to standard output. onCreate sends no request itself, so these callbacks run
 * only for a request that was given this instance as its listener.
 */
package com.fenrenix.yoko.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrenix.yoko.R;

public class TestActivity extends BaseActivity implements Response.Listener,
		Response.ErrorListener {

	private FrameLayout Full;

	private static final String LogTag = "Test";

	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		System.out.println("error------" + error);
	}

	@Override
	public void onResponse(Object response) {
		System.out.println("success-----" + response);
	}

}
