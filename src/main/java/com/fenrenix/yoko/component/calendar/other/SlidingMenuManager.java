/*
 * Builds a left-edge SlidingMenu for a CalendarActivity and handles taps on its rows. initMenu
 * configures and attaches the menu, sets its layout and then calls initView, which stores the menu
 * view, registers this object on four rows and fills the user label. toggleMenu, isMenuOpen,
 * setUserInfo and setUserName depend on the fields that initMenu sets, so initMenu must run first.
 * Feedback rows require a login and open FeedBackActivity with a numeric type and a title, while
 * the logout row ends the session and replaces the calendar screen with the login screen.
 */
package com.fenrenix.yoko.component.calendar.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.activity.FeedBackActivity;
import com.fenrenix.yoko.activity.LoginActivity;
import com.fenrenix.yoko.network.API.APILogin;
import com.fenrenix.yoko.tools.OtherTools;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingMenuManager implements View.OnClickListener {

    private static final String DEBUG_TAG = "DrawerManager";
    private CalendarActivity calendarActivity;
    private SlidingMenu menu;
    private View containerView;


    /**
     * Only stores the activity; menu and containerView stay null until initMenu runs.
     */
    public SlidingMenuManager(CalendarActivity calendarActivity){
        this.calendarActivity = calendarActivity;
    }
    public int getWindowWidth(){
        // Returns the default display's width in pixels, which initMenu uses to size the behind
        // offset.
        WindowManager wm = (WindowManager) calendarActivity.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }



    /**
     * 初始化slidingMenu
     */
    public void initMenu(){
        // 设置slidingMenu的属性
        menu = new SlidingMenu(calendarActivity);     // 实例化menu
        menu.setMode(SlidingMenu.LEFT);     // 设置从哪滑出，左或右
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);   // 设置触摸屏幕哪的范围可以滑出menu，margin:仅边缘可滑出
        menu.setTouchmodeMarginThreshold(OtherTools.dip2px(calendarActivity,10));    // 边缘 10dp 以内才能滑出
        menu.setShadowWidthRes(R.dimen.shadow_width);    // 渐变的阴影宽度
        menu.setShadowDrawable(R.drawable.sliding_window_shadow);    // 设置阴影图片
        // 菜单展开后主页面仍露出屏幕宽度的 0.382
        menu.setBehindOffset((int) (getWindowWidth() * 0.382));
        menu.setFadeDegree(0.35f);      // 主页面淡入淡出的渐变度 0.35f
        menu.attachToActivity(calendarActivity, SlidingMenu.SLIDING_CONTENT);      // 设置将该左侧划入页面覆盖到calendar上
        // The layout must be set before initView runs, because initView reads menu.getMenu() and
        // looks up its rows there.
        menu.setMenu(R.layout.side_sliding_view_new);    // 给CalendarActivity设置左侧划入菜单的布局
        initView();
    }
    public void initView(){
        containerView = menu.getMenu();     // 获取到当前 SlidingMenu 的菜单

        // Each row is cast to TextView, so the layout must declare these ids as TextViews or the
        // cast throws.
        TextView tell_ceo = (TextView) containerView.findViewById(R.id.tell_ceo);
        tell_ceo.setOnClickListener(this);

        TextView tell_artist = (TextView) containerView.findViewById(R.id.tell_artist);
        tell_artist.setOnClickListener(this);

        TextView tell_programmer = (TextView) containerView.findViewById(R.id.tell_programmer);
        tell_programmer.setOnClickListener(this);

        TextView logout = (TextView) containerView.findViewById(R.id.logout);
        logout.setOnClickListener(this);

        // Fills the label right away so the menu matches the login state when it first appears.
        setUserName();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tell_ceo:
                // The feedback branches pass feedbackType 1 for the CEO row, 3 for the artist row
                // and 2 for the programmer row; without a login each shows a toast and returns
                // with the menu unchanged.
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("feedbackType",1);
                intent.putExtra("title", "联系CEO");
                calendarActivity.startActivity(intent);
                // The tap came from an open menu, so this toggle closes it.
                toggleMenu();
                break;
            case R.id.tell_artist:
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("feedbackType",3);
                intent.putExtra("title", "联系设计师");
                calendarActivity.startActivity(intent);
                toggleMenu();
                break;
            case R.id.tell_programmer:
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("feedbackType",2);
                intent.putExtra("title", "联系程序员");
                calendarActivity.startActivity(intent);
                toggleMenu();
                break;
            case R.id.logout:
                // Logout acts only when logged in: it ends the session, closes the menu, starts
                // LoginActivity and finishes the calendar activity so that back does not return to
                // it. When logged out the tap is ignored.
                if (UserInfo.getInstance().isLogin()){
                    UserInfo.getInstance().logOut();
                    toggleMenu();
                    Intent intentR = new Intent(calendarActivity,LoginActivity.class);
                    calendarActivity.startActivity(intentR);
                    calendarActivity.finish();
                }

                break;
        }
    }

    /**
     * Shows whatever string it is given in the phone label with the asset font; the Typeface is
     * loaded from the assets on every call.
     */
    public void setUserInfo(String phone){
        TextView phoneNumber =(TextView) containerView.findViewById(R.id.phone_number);
        //改变文字样式
        Typeface typeface = Typeface.createFromAsset(calendarActivity.getAssets(),
                "fonts/sfcompactdisplaylight.ttf");
        phoneNumber.setTypeface(typeface);
        phoneNumber.setText(phone);
    }

    public void toggleMenu() {
        menu.toggle();
    }

    public boolean isMenuOpen(){
        return menu.isMenuShowing();
    }
    public void setUserName(){
        // When logged out nothing changes, so a name set earlier stays in the label.
        if(UserInfo.getInstance().isLogin()){
            TextView phoneNumber =(TextView) containerView.findViewById(R.id.phone_number);
            //改变文字样式
            Typeface typeface = Typeface.createFromAsset(calendarActivity.getAssets(),
                    "fonts/sfcompactdisplaylight.ttf");
            phoneNumber.setTypeface(typeface);
            String userName = UserInfo.getInstance().getUserName();
            // Characters at indices 3 to 6 become four asterisks, e.g. 12345678901 shows as
            // 123****8901; a name shorter than 7 characters makes substring throw.
            if(UserInfo.getInstance().getUserType().equals(APILogin.USER_TYPE_PHONE)){
                // 隐藏手机号中间四位
                phoneNumber.setText(userName.substring(0, 3) + "****" + userName.substring(7, userName.length()));
            }else{
                phoneNumber.setText(userName);
            }
        }
    }

}
