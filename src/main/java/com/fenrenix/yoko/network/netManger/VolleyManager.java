/*
 * Keeps one holder of a Volley request queue for the current application object and rebuilds it
 * whenever YOKOApplication.getInstance() returns a different object. The queue is created lazily
 * on the first getRequestQueue call, over an HurlStack whose URL rewriter can redirect requests to
 * another server. isNetConnected uses the same context to read the active network.
 */
package com.fenrenix.yoko.network.netManger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fenrenix.yoko.YOKOApplication;

/**
 * One Volley queue for the whole app, built on the application context. The system property
 * yoko.server, when set, replaces the server prefix of every URL (e.g. http://127.0.0.1:8123).
 */
public class VolleyManager {

    private static final String SERVER = "https://server.sample-app.example";
    private static VolleyManager instance;

    private final Context context;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        this.context = context;
    }

    public static synchronized VolleyManager getInstance() {
        // Identity check on the context: when the application object has changed, the old queue is
        // stopped before it is dropped, so its dispatchers do not keep running, and a holder on
        // the new context takes its place.
        if (instance == null || instance.context != YOKOApplication.getInstance()) {
            if (instance != null && instance.requestQueue != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleyManager(YOKOApplication.getInstance());
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    String server = System.getProperty("yoko.server");
                    return server != null && url.startsWith(SERVER)
                            ? server + url.substring(SERVER.length()) : url;
                }
            }));
        }
        return requestQueue;
    }

    public boolean isNetConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
