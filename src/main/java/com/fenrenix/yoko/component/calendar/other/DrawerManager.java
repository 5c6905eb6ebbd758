/*
 * Builds and drives a side drawer inside a CalendarActivity. addContent inflates the drawer layout
 * into the given container, initDrawer then wires its five clickable rows to this object, and
 * setUserName makes the name label and the clear and login rows match the UserInfo singleton.
 * onClick checks for a login on the three feedback rows, opens FeedBackActivity with a title and
 * closes the drawer; the other two rows wipe stored preferences or open the login screen.
 * addContent must run before initDrawer and setUserName, because both look up views in the
 * container.
 */
package com.fenrenix.yoko.component.calendar.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.activity.FeedBackActivity;
import com.fenrenix.yoko.activity.LoginActivity;
import com.fenrenix.yoko.network.API.APILogin;

public class DrawerManager implements View.OnClickListener {

    private CalendarActivity calendarActivity;
    private FrameLayout containerView;
    private DrawerLayout drawerLayout;
    /**
     * Holds references only; nothing is inflated until addContent is called.
     */
    public DrawerManager(CalendarActivity calendarActivity,FrameLayout containerView,DrawerLayout drawerLayout){
        this.calendarActivity = calendarActivity;
        this.containerView = containerView;
        this.drawerLayout = drawerLayout;
    }
    public void addContent(){
        // Inflating with a null parent and then adding the view to containerView makes the drawer
        // a child of the container, so later findViewById calls on containerView reach its rows.
        View drawer = LayoutInflater.from(calendarActivity).inflate(R.layout.side_sliding_view,null);
        containerView.addView(drawer);
    }
    public void initDrawer(){
        // Every lookup here assumes addContent already ran; otherwise findViewById returns null
        // and the setOnClickListener call throws.
        LinearLayout tell_ceo = (LinearLayout) containerView.findViewById(R.id.tell_ceo);
        tell_ceo.setOnClickListener(this);
        LinearLayout tell_artist = (LinearLayout) containerView.findViewById(R.id.tell_artist);
        tell_artist.setOnClickListener(this);
        LinearLayout tell_pragrammer = (LinearLayout) containerView.findViewById(R.id.tell_pragrammer);
        tell_pragrammer.setOnClickListener(this);
        containerView.findViewById(R.id.clear_user_info).setOnClickListener(this);
        containerView.findViewById(R.id.login).setOnClickListener(this);
    }

    public void setUserName() {
        // Logged-in users get their name shown and the clear row in place of the login row;
        // logged-out users get the reverse, and the name label is left as it was.
        if(UserInfo.getInstance().isLogin()){
            String userName = UserInfo.getInstance().getUserName();
            // Phone-type names keep the first three characters and everything from index 7 on, so
            // 12345678901 shows as 123****8901; a name shorter than 7 characters makes substring
            // throw.
            if(UserInfo.getInstance().getUserType().equals(APILogin.USER_TYPE_PHONE)){
                // 隐藏手机号中间四位
                ((TextView)containerView.findViewById(R.id.user_name)).setText(userName.substring(0, 3) + "****" + userName.substring(7, userName.length()));
            }else{
                ((TextView)containerView.findViewById(R.id.user_name)).setText(userName);
            }
            containerView.findViewById(R.id.clear_user_info).setVisibility(View.VISIBLE);
            containerView.findViewById(R.id.login).setVisibility(View.GONE);
        }else{
            containerView.findViewById(R.id.clear_user_info).setVisibility(View.GONE);
            containerView.findViewById(R.id.login).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The branches share one Intent variable, and each branch that uses it assigns it first.
        Intent intent;
        switch (v.getId()){
            case R.id.tell_ceo:
                // The three feedback rows differ only in the title extra; without a login they
                // show a toast and return, leaving the drawer open.
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("title", "联系CEO");
                calendarActivity.startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            case R.id.tell_artist:
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("title", "联系设计师");
                calendarActivity.startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            case R.id.tell_pragrammer:
                if(!UserInfo.getInstance().isLogin()){
                    Toast.makeText(calendarActivity,"请先登录",Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(calendarActivity, FeedBackActivity.class);
                intent.putExtra("title", "联系程序员");
                calendarActivity.startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            case R.id.clear_user_info:
                // Clears every key in the app's default SharedPreferences, not only the user
                // fields; commit writes synchronously before the UI is updated.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(calendarActivity);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                ((TextView)containerView.findViewById(R.id.user_name)).setText("");
                Toast.makeText(calendarActivity,"用户信息已清除",Toast.LENGTH_SHORT).show();
                containerView.findViewById(R.id.clear_user_info).setVisibility(View.GONE);
                containerView.findViewById(R.id.login).setVisibility(View.VISIBLE);

                // Only the in-memory login flag is reset here, after the UI has already switched
                // to the logged-out rows.
                UserInfo.getInstance().setIsLogin(false);
                break;
            case R.id.login:
                // Tapping login while already logged in does nothing; FLAG_ACTIVITY_CLEAR_TOP
                // brings an existing LoginActivity in the task forward and finishes the activities
                // above it.
                if(!UserInfo.getInstance().isLogin()) {
                    intent = new Intent(calendarActivity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    calendarActivity.startActivity(intent);
                    drawerLayout.closeDrawers();
                }
                break;
        }
    }
}
