/*
 * Builds and queues the login-related server requests: requesting and verifying a phone code,
 * verifying a third-party account, uploading the push ID and downloading the portrait. Most calls
 * go through the shared VolleyManager queue, while requestConfirmCode uses the queue the caller
 * passes in. Callers supply their own success and error listeners, except for uploadRegId, whose
 * replies go to a shared listener that only logs. loadPortrait saves the downloaded image through
 * saveBitmapLocal and records the saved path on the given UserInfo.
 */
package com.fenrenix.yoko.network.API;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.network.url.UrlBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与注册登录相关的服务器api
 */

public class APILogin {
    private APILogin(){}

    public static final String YOKO = "yoko";
    /*不同的登录方式分类，电话登录为phone，微信登录为wx，微博登陆为wb，QQ登录为qq*/
    public static final String USER_TYPE_PHONE = "user_type_phone";
    public static final String USER_TYPE_WEIXIN = "user_type_wx";
    public static final String USER_TYPE_WEIBO = "user_type_wb";
    public static final String USER_TYPE_QQ = "user_type_qq";

    public static final String PHONE = "phone";

    public static final String GENDER = "gender";
    public static final String CODE = "code";
    public static final String NICKNAME = "nickname";
    public static final String PORTRAIT = "portrait";
    public static final String USER_TYPE = "user_type";
    public static final String USER_ID = "user_id";
    public static final String PORTRAIT_SAVE_PATH = "portrait_save_path";

    /*与access_token和session_key相关的数据*/
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String SESSION_KEY  = "session_key";
    public static final String TIMESTAMP = "timestamp";

    /*推送在服务器上的ID*/
    public static final String REG_ID = "regId";

    /**
     * One shared instance serves as both success and error listener for uploadRegId; it logs
     * replies and drops errors without any output.
     */
    private static NetResponseListener mNetResponseListener = new NetResponseListener();

    private static class NetResponseListener implements Response.Listener<JSONObject>,
                                                Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d("Tag","response:" + response);
        }
    }


    /*向服务器上传regId(推送服务器上的ID)*/
    public static void uploadRegId(String regId) {

        Log.d("Tag", "upload getRegid: " + regId);
        // Without an access token nothing is sent and no callback runs.
        if (UserInfo.getInstance().getAccessToken() != null) {
            JSONObject postdata = new JSONObject();
            try {
                // regId goes into the JSON body and, below, also into the URL query next to the
                // access token.
                postdata.put(REG_ID, regId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/regId")
                    .appendParams(REG_ID, regId)
                    .appendAccessToken()
                    .build();
            Log.d("Tag","upload regId request sent");
            VolleyManager.getInstance().getRequestQueue().add(
                    new JsonObjectRequest(Request.Method.GET, url, postdata,
                            mNetResponseListener, mNetResponseListener));
        }
    }

    /**
     * Posts the third-party profile (nickname, portrait path, user type) as JSON; the account ID
     * travels as the user_id query parameter next to the timestamp and session key, and the
     * caller's listeners get the reply.
     */
    public static void verifyOnServer(String openId, String nickName, String portraitPath,
                                      String userType, Response.Listener listener,
                                      Response.ErrorListener errorListener) {

        JSONObject data = new JSONObject();
        try {
            data.put(NICKNAME, nickName);
            data.put(PORTRAIT, portraitPath);
            data.put(USER_TYPE, userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/sso/token")
                .appendTimeStampAndSessionKey()
                .appendParams(USER_ID, openId)
                .build();

        VolleyManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(Request.Method.POST, url, data, listener,errorListener));
    }

    /*用电话号码请求验证码*/
    public static void requestConfirmCode(String phoneNumber,Response.Listener listener,
                                          Response.ErrorListener errorListener,
                                          RequestQueue queue) {
        // An empty number sends nothing and calls neither listener; phoneNumber must not be null,
        // because isEmpty is called on it directly.
        if (!phoneNumber.isEmpty()) {
            JSONObject data = new JSONObject();

            try {
                data.put(PHONE, phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://server.sample-app.example/sms/registercode/send";
            queue.add(new JsonObjectRequest(Request.Method.POST,
                    url, data, listener, errorListener));

        }

    }

    /*通过电话号码和验证码向服务器验证，获取服务器发来的access_token*/
    public static void verifyPhoneAndConfirmCode(String phoneNumber,
                                                 String confirmCode,
                                                 Response.Listener listener,
                                                 Response.ErrorListener errorListener) {
        // Both values must be non-empty, otherwise the call returns without any request or
        // callback; they travel only in the URL, so the GET carries no body.
        if (!phoneNumber.isEmpty() && !confirmCode.isEmpty()) {

            String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/sms/token")
                    .appendTimeStampAndSessionKey()
                    .appendParams(PHONE, phoneNumber)
                    .appendParams(CODE, confirmCode)
                    .build();

            Log.d("Tag","getToken request sent");

            VolleyManager.getInstance().getRequestQueue().add(
                    new JsonObjectRequest(Request.Method.GET, url, null,
                            listener, errorListener));
        }
    }

    /*
    * 下载头像存本地
    * */
    public static void loadPortrait(String portraitUrl, final Context context,
                                    final UserInfo userInfo) {
        // An ImageRequest with max width and height 0 keeps the image at its decoded size, and
        // RGB_565 uses two bytes per pixel instead of four.
        VolleyManager.getInstance().getRequestQueue().add(new ImageRequest(portraitUrl, new
                Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String filePath = saveBitmapLocal(response, context);
                // If saving fails, the stored portrait path is left unchanged.
                if (filePath != null) {
                    userInfo.setPortraitSavePath(filePath);
                }
            }
        }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               System.out.print("头像保存失败--------");
            }
        }));

    }

    private static String saveBitmapLocal(Bitmap bitmap, Context context) {
        String path = null;
        String dirPath;
        // Internal app storage is used only when external storage is both unmounted and removable;
        // in every other case the image goes to a yoko folder on external storage.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.isExternalStorageRemovable()) {//sd卡为未挂载或已脱离
            dirPath = context.getFilesDir().toString();
        } else {
            dirPath = Environment.getExternalStorageDirectory().toString() + "/yoko";
        }

        long ticks = System.currentTimeMillis();
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // mkdir creates only the last folder level; if the folder is still missing, opening
            // the file below throws and the method returns null.
            dirFile.mkdir();
        }
        // The file name is the current time in milliseconds, so a tick count of 1234 gives
        // dirPath/1234.jpg.
        File imgFile = new File(dirPath + "/" + ticks + ".jpg");

        // try-with-resources closes the stream on both paths; path is set only after compress and
        // flush succeed, so any IOException leaves the return value null.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile))) {
            // JPEG at quality 80 on a scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            path = imgFile.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }
}
