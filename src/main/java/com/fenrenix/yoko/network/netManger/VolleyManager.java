/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.network.netManger;
import com.android.volley.RequestQueue;
public class VolleyManager { public static VolleyManager getInstance() { throw new UnsupportedOperationException("skeleton"); } public boolean isNetConnected() { throw new UnsupportedOperationException("skeleton"); } public RequestQueue getRequestQueue() { throw new UnsupportedOperationException("skeleton"); } }
