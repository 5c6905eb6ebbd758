/*
 * Runs the login screen, which offers three paths: a phone number with a four-character confirm
 * code, a third-party platform sign-in through ShareSDK, or trying the app without an account.
 * Both sign-in paths send their credentials to the server through APILogin. They copy the returned
 * tokens into the shared UserInfo singleton, save it and call doLogin, which waits for
 * CalendarPresenter to initialise before opening CalendarActivity and finishing. A saved login
 * found in onCreate sets isLogin, shows the loading image and blocks touches, and onStart then
 * runs doLogin at once. A 60-second ValueAnimator limits how often confirm codes can be requested,
 * and a 5-second animator limits repeated platform clicks.
 */
package com.fenrenix.yoko.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.ICalendarPresenterInitListener;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.network.API.APILogin;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.tools.InfoValidate;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login UI: phone number with confirm code, or third-party platform login.
 */

public class LoginActivity extends BaseActivity {
    private static final String DEBUG_TAG = "LoginActivity";
    /**
     * Set when a code request succeeds, and cleared when the countdown ends or is cancelled; while
     * it is true, taps on the request-code view do nothing.
     */
    private boolean isCounting = false;
    /**
     * One countdown animator is built in initAnimator and reused for every code request.
     */
    ValueAnimator mAnimator;
    /**
     * Set by a platform button click and cleared only when that click's 5-second guard animator
     * ends.
     */
    private boolean isOtherLoginClicked = false;

    /**
     * Shared singleton; both sign-in success paths write the server's tokens into it and save it.
     */
    private UserInfo mUserInfo = UserInfo.getInstance();
    /**
     * True only when onCreate found a saved login; it drives the auto-login in onStart and the
     * touch blocking, and doLogin's failure callback clears it.
     */
    private boolean isLogin = false;
    /**
     * Loading image shown during auto-login; onStop may set this field to null when finishing,
     * hence the null check in doLogin's failure callback.
     */
    private ImageView mLoginImageView;

    private EditText mPhoneView;
    private ImageView mPhoneCancelImageView;

    /**
     * Holds the confirm code: its text is length-checked and sent as the code in the phone login.
     */
    private EditText mPasswordView;
    private ImageView mPasswordCancelImageView;

    /**
     * Acts both as the request-code button and as the countdown display.
     */
    private TextView mRequestConfirmCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initAnimator();

        // Runs before isLogin() is queried, so that check sees whatever the singleton has loaded.
        mUserInfo.initUserInfo(getApplicationContext());
        if (mUserInfo.isLogin()) {
            isLogin = true;
            // Together with dispatchTouchEvent, this leaves the form inert until doLogin succeeds
            // or fails.
            mLoginImageView.setVisibility(View.VISIBLE);
        }
        // Paired with stopSDK in onDestroy.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so doLogin is started again on every
        // return while isLogin is still true.
        if (isLogin) {
            doLogin();
        }
    }

    /**
     * Finds the views, ties each clear button to its field's text, and routes every clickable view
     * through the shared onClickListener; onCreate reads mLoginImageView right after, so this must
     * run first.
     */
    private void initView() {
        mPhoneView = (EditText) findViewById(R.id.login_mobile_et);
        mPhoneCancelImageView = (ImageView) findViewById(R.id.login_mobile_cancel);
        mPhoneCancelImageView.setOnClickListener(onClickListener);
        mPhoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //GONE
                if (s.length() == 0) mPhoneCancelImageView.setVisibility(View.GONE);

                else mPhoneCancelImageView.setVisibility(View.VISIBLE);
            }
        });


        mPasswordView = (EditText) findViewById(R.id.login_passwd_et);
        mPasswordCancelImageView = (ImageView) findViewById(R.id.login_passwd_cancel);
        mPasswordCancelImageView.setOnClickListener(onClickListener);
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field, but it reads the view's length; after a change
                // this equals s.length().
                if (mPasswordView.length() != 0) mPasswordCancelImageView.setVisibility(View.VISIBLE);

                else mPasswordCancelImageView.setVisibility(View.GONE);
            }
        });


        mRequestConfirmCode = (TextView) findViewById(R.id.request_confirm_code);
        mRequestConfirmCode.setOnClickListener(onClickListener);

        mLoginImageView = (ImageView) findViewById(R.id.login_loading_image);

        Button mSignInBtn = (Button) findViewById(R.id.login_login_btn);
        mSignInBtn.setOnClickListener(onClickListener);
        findViewById(R.id.login_qq).setOnClickListener(onClickListener);
        findViewById(R.id.login_wechat).setOnClickListener(onClickListener);
        findViewById(R.id.login_weibo).setOnClickListener(onClickListener);
        findViewById(R.id.login_try).setOnClickListener(onClickListener);
    }

    private void initAnimator() {
        // Counts 59 down to 0 over 60 s, so each value lasts about a second; halfway, at 30 s, the
        // fraction is 0.5 and (int)(59 − 29.5) gives 29.
        mAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000);
        mAnimator.setInterpolator(null); //linear
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Shows the remaining seconds in front of the resend text on every frame.
                mRequestConfirmCode.setText(animation.getAnimatedValue() + "秒后可重发！");
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd fires both on a natural end and after cancel(), so
                // stopCountAnimator also unlocks the request and restores the idle label.
                isCounting = false;
                mRequestConfirmCode.setText("获取验证码");
                super.onAnimationEnd(animation);
            }
        });
    }


    /*
    @param: code sent to the mobile
    @function: judge code length == 4
    */
    private boolean isCheckCodeAvailable(String code) {
        // Only the length is checked, so any four characters pass, for example "ab12".
        return code.length() == 4;
    }

    /*
    @function: intercept touches while logging in automatically
    */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While an automatic login is running, every touch is swallowed, because returning false
        // delivers the event to no view. isLogin is set in onCreate and cleared when that login
        // fails, which gives the form back.
        if (isLogin) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A new animator is made for each click; it runs from 0 to 1 over 5 s only so that its end
     * callback clears the guard, and nothing cancels it, so the guard always lasts the full 5 s.
     */
    private ValueAnimator getOtherLoginGuardAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1).setDuration(5000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isOtherLoginClicked = false;
            }
        });
        return animator;
    }

    private void startCountAnimator() {
        // The flag is set before start so that further taps are ignored at once.
        isCounting = true;
        mAnimator.start();
    }

    private void stopCountAnimator() {
        // cancel() is called only while running; it triggers the end listener, which resets
        // isCounting and the label.
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    /*
    platform login, and retrieve userInfo. save these info in mUserInfo.saveUserData()
    */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, final HashMap<String, Object> res) {
            PlatformDb platDB = platform.getDb(); //获取数平台数据DB
            platDB.getToken(); // 获取授权token
            platDB.getUserGender();// 获取用户的性别
            // Kept final so the server response listener below can capture them.
            final String icon = platDB.getUserIcon(); //获取用户头像
            final String id = platDB.getUserId();// 获取用户ID
            final String name = platDB.getUserName(); // 获取用户名字

            // The type starts as WeChat, so any platform name matching none of the branches is
            // sent as that type.
            String type = APILogin.USER_TYPE_WEIXIN;
            if (platform.getName().equals(QQ.NAME)) type = APILogin.USER_TYPE_QQ;

            else if (platform.getName().equals(SinaWeibo.NAME)) type = APILogin.USER_TYPE_WEIBO;

            else if (platform.getName().equals(Wechat.NAME)) type = APILogin.USER_TYPE_WEIXIN;

            // Copy of the chosen type that the anonymous listener can capture.
            final String finalType = type;
            // The platform's user id, name, icon and type go to the server; Volley delivers the
            // response on the main thread, so the UI calls inside are allowed.
            APILogin.verifyOnServer(id, name, icon, type, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing or null "result" counts as success; only an explicit false
                        // stops here with a toast.
                        if (!response.isNull("result")) {
                            Boolean result = response.getBoolean("result");

                            if (!result) {
                                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A missing "data" object or field throws JSONException: the user then
                        // stays on this screen with the failure toast.
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Unlike the phone path, nickname and gender come from the server's data
                        // object.
                        mUserInfo.setAccessToken(jsonObject.getString("access_token"));
                        mUserInfo.setUserId(jsonObject.getString("user_id"));
                        mUserInfo.setRefreshToken(jsonObject.getString("refresh_token"));
                        mUserInfo.setUserNickName(jsonObject.getString("nickname"));
                        mUserInfo.setGender(jsonObject.getString("gender"));
                        mUserInfo.setUserType(finalType);
                        mUserInfo.setIsLogin(true);
                        mUserInfo.saveUserData();
                        // The registration id is uploaded only when one is stored.
                        if (mUserInfo.getRegId() != null) {
                            APILogin.uploadRegId(mUserInfo.getRegId());
                        }
                        // Loads the platform icon as the user's portrait into mUserInfo.
                        APILogin.loadPortrait(icon, LoginActivity.this, mUserInfo);
                        doLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure on this path is only logged; no toast appears, and the
                    // 5-second guard still frees the platform buttons.
                    Log.d("Tag", "error:" + error.toString());
                }
            });

        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // Platform errors and cancels are only logged; the buttons open again when the guard
            // animator ends.
            Log.d("Tag", "weixin Login error :" + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.d("Tag", "weixin Login cancel :" + action);
        }
    };
    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_mobile_cancel:
                    // Emptying the field fires its watcher, which hides this clear button.
                    mPhoneView.setText("");
                    mPhoneView.requestFocus();
                    break;
                case R.id.login_passwd_cancel:
                    mPasswordView.setText("");
                    mPasswordView.requestFocus();
                    break;
                case R.id.request_confirm_code:  //获取验证码
                    // While the countdown runs, further request taps are ignored.
                    if (isCounting == false) {
                        if (!InfoValidate.isPhoneValid(mPhoneView.getText().toString())) {
                            Toast.makeText(LoginActivity.this, "请输入有效的手机号", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The countdown starts only after a successful response, so a failed
                        // request can be retried at once.
                        APILogin.requestConfirmCode(mPhoneView.getText().toString(), new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                startCountAnimator();
                                Toast.makeText(LoginActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(LoginActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                            }
                        }, VolleyManager.getInstance().getRequestQueue());
                    }
                    break;
                case R.id.login_login_btn: /*登陆*/
                    // The phone number is checked before the code; the first failing check shows
                    // its toast and stops.
                    if (InfoValidate.isPhoneValid(mPhoneView.getText().toString()) == false) {
                        Toast.makeText(LoginActivity.this, "手机号不合理", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!isCheckCodeAvailable(mPasswordView.getText().toString())) {
                        Toast.makeText(LoginActivity.this, "请输入有效的验证码", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Sends the phone number and the four-character code; the response is handled
                    // like the platform path, with a missing "result" counting as success.
                    APILogin.verifyPhoneAndConfirmCode(mPhoneView.getText().toString(),
                            mPasswordView.getText().toString(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("Tag", "login success");
                                    JSONObject receiveResponse;
                                    try {
                                        if (!response.isNull("result")) {
                                            Boolean result = response.getBoolean("result");

                                            if (!result) {
                                                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        receiveResponse = response.getJSONObject("data");
                                        mUserInfo.setAccessToken(receiveResponse.getString("access_token"));
                                        mUserInfo.setUserId(receiveResponse.getString("user_id"));
                                        mUserInfo.setRefreshToken(receiveResponse.getString("refresh_token"));
                                        mUserInfo.setUserNickName(mPhoneView.getText().toString());//phone number serves as nickname
                                        // Marks the stored login as a phone login.
                                        mUserInfo.setUserType(APILogin.USER_TYPE_PHONE);
                                        mUserInfo.saveUserData();
                                        // On this path the login flag is set after saveUserData
                                        // has run.
                                        mUserInfo.setIsLogin(true);
                                        if (mUserInfo.getRegId() != null) {
                                             APILogin.uploadRegId(mUserInfo.getRegId());
                                            }
                                        doLogin();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Tag", "error:" + error.toString());
                            Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.login_qq:
                case R.id.login_wechat:
                case R.id.login_weibo:
                    // One platform login at a time: the guard clears when the 5 s animator ends.
                    if (isOtherLoginClicked) break;
                    isOtherLoginClicked = true;
                    getOtherLoginGuardAnimator().start();
                    // The clicked id picks the platform: the QQ id gives QQ, the WeChat id gives
                    // Wechat, and any other id, here only Weibo, gives SinaWeibo.
                    Platform platform = ShareSDK.getPlatform(view.getId() == R.id.login_qq ? QQ.NAME
                            : view.getId() == R.id.login_wechat ? Wechat.NAME : SinaWeibo.NAME);
                    platform.setPlatformActionListener(platformActionListener);
                    // Starts the platform's authorisation and user lookup; the outcome arrives in
                    // platformActionListener.
                    platform.showUser(null);
                    break;
                case R.id.login_try:
                    // Enters the app without credentials.
                    doTryApp();
                    break;
                default:
                    break;
            }
        }
    };

    /*
    login action, go to the calendar activity
    */
    private void doLogin() {
        // On failure a toast is shown and the form given back; the countdown keeps running.
        CalendarPresenter.getInstance().initCalendarPresenter(new ICalendarPresenterInitListener() {
            @Override
            public void onCalendarInitFinish() {
                // Reached only after the calendar data has loaded, so CalendarActivity opens with
                // it ready.
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
//                leaving this screen, stop the countdown
                stopCountAnimator();
                // The keyboard is hidden only when a focused view with a window token exists,
                // because the token is needed for the call.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                Intent toCalendar = new Intent(LoginActivity.this, CalendarActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CalendarActivity
                // in the task, and finish() then removes this screen from the back stack.
                toCalendar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toCalendar);
                LoginActivity.this.finish();
            }

            @Override
            public void onCalendarInitFail(Exception error) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                // Clearing this lets touches reach the form again.
                isLogin = false;
                if (mLoginImageView != null) mLoginImageView.setVisibility(View.GONE); // cleared by onStop when finishing
            }
        });
    }

    /*
    try app action, go to the calendar activity
    */
    private void doTryApp() {
        // Unlike doLogin, this path writes no tokens and opens CalendarActivity without CLEAR_TOP.
        CalendarPresenter.getInstance().initCalendarPresenter(new ICalendarPresenterInitListener() {
            @Override
            public void onCalendarInitFinish() {
                Intent toCalendar = new Intent(LoginActivity.this, CalendarActivity.class);
                startActivity(toCalendar);
                LoginActivity.this.finish();
            }

            @Override
            public void onCalendarInitFail(Exception error) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs right after the init request is made, not in its callbacks, so the new-user mark is
        // set even when initialisation fails.
        mUserInfo.setNewUser(true);
    }

    /**
     * @function: recycle the loading image bitmap when finishing
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The image is let go only when the activity is finishing, so a plain stop keeps it for a
        // later return. Its bitmap is not recycled: the resources' drawable cache hands the same
        // bitmap to every later LoginActivity. The cast requires the view to hold a BitmapDrawable.
        if (isFinishing()) {
            BitmapDrawable bd = (BitmapDrawable) mLoginImageView.getDrawable();
            if (bd != null) {
                Bitmap bitmap = bd.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The drawable and the field are released only when a bitmap exists and has
                    // not been recycled.
                    mLoginImageView.setImageDrawable(null);
                    mLoginImageView = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the SDK that onCreate started, before the superclass tears the activity down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

}
