/*
 * Base screen that loads the saved token, member id and phone number, plus the device IMEI, once
 * in onCreate so subclasses can read them as fields when they build requests. Subclasses must call
 * super.onCreate before setContentView, because the title request only works before content is
 * set. writetLog posts a message through the application's shared Volley queue.
 */
package com.google.android.alliance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AllianceActivity extends Activity implements OnClickListener{
    /**
     * Default preferences. The USER_* keys are read with a null default, so these fields stay null
     * until a session has been saved.
     */
    protected SharedPreferences sp;
    protected String token;
    protected String member_id;
    protected String phoneNumber;
    protected String imei;
    protected TelephonyManager tm;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any subclass calls setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        token = sp.getString(AllianceConstant.USER_TOKEN, null);
        member_id = sp.getString(AllianceConstant.USER_ID, null);
        phoneNumber = sp.getString(AllianceConstant.USER_PHONE, null);
        // Needs the phone-state permission. The value goes out as the imei parameter from
        // writetLog and from BindAliPayActivity's requests.
        imei = tm.getDeviceId();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     *
     * @param msg 日志内容
     * @param api   作为 device_info 上报
     */
    public void writetLog(final String msg, final String api){
        String JSONDateUrl = AllianceConstant.API_WRITE_LOG;
        // Fire-and-forget: both listeners are empty, so a reply or a failure is dropped without
        // notice.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, JSONDateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                // Volley builds this map when it sends the request, so it reads imei at that
                // moment. api is sent as device_info and msg as data.
                Map<String, String> map = new HashMap<String, String>();
                map.put("imei", imei);
                map.put("device", "2");
                map.put("device_info", api);
                map.put("data", msg);
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        AllianceApplication.getInstance().requestQueue.add(stringRequest);
    }

}
