/*
 * Creates one Volley request queue and one NetWorkUtils at startup and exposes them through a
 * static instance that activities reach with getInstance.
 */
package com.google.android.alliance;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.alliance.tools.NetWorkUtils;

public class AllianceApplication extends Application {

    public RequestQueue requestQueue;
    public NetWorkUtils mNetWorkUtils;
    public Context context;
    public static AllianceApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Set before any activity is created, so activities never see a null instance.
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        mNetWorkUtils = new NetWorkUtils(this);
    }

    public static AllianceApplication getInstance() {
        return instance;
    }
}
