/*
 * Main screen for users that, once created, polls the "Primary" message center on background
 * threads and shows a notification icon when new or still-unread messages exist. Each fetch
 * (success, failure or thrown error) increments cantPullNotifAttempts and schedules the next
 * attempt 15 seconds later through the handler. Polling ends when the counter passes 4 or when
 * onDestroy sets the stop flag. The activity also handles the notifications drawer item and routes
 * activity results: it returns to home fragment 0, refreshes the nickname, or relaunches a picked
 * component from another package.
 */
package com.sylatix.clubpersonal.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.notifications.NotificationsActivity;
import com.sylatix.clubpersonal.manager.NotificationManager;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;
import com.evdenor.manager.PIOMCMessage;
import com.evdenor.manager.PIOMCMessageError;
import com.evdenor.manager.PIOMCMessageListener;
import com.evdenor.manager.EvdeNorManager;

import java.util.List;

public class MainUserActivity extends MainActivity {

    private final String TAG = "MAIN_USER_ACTV";
    private View navMenuGame;
    private View navSubMenuMyGame;
    private ImageView navMenuArrow;
    private TextView txtUser;
    private TextView txtEmptyUser;
    private TextView txtData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInitialization(savedInstanceState);
        pullNotificationMessageCenter();
    }

    @Override
    protected int getMenuResourceId(){
        return R.layout.nav_menu_user;
    }

    @Override
    protected void initFragment() {
        Log.e(TAG, "initFragment:---------");
        // Any extras at all select home fragment 1, not a particular key; a launch with no extras
        // gets fragment 0.
        if(getIntent().getExtras() != null){
            toHomeFragment(1);
        }else {
            toHomeFragment(0);
        }
        mDrawerLayout.closeDrawer(Gravity.END);
        checkPermissionForLocation();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "onDestroy!!");
        killNotificationThread();
    }


    private void checkHastoShowGame(){
        Log.e(TAG, "Has to hide Game!!!!!!!!!-------------");
        navMenuGame.setVisibility(View.GONE);
        navSubMenuMyGame.setVisibility(View.GONE);
    }

    private void pullNotificationMessageCenter(){
        // stop after a few attempts or when the activity is being destroyed
        if(!hasToStopPullNotifMessageCenter && cantPullNotifAttempts <= 4) {
            // Each attempt starts a new thread and stores it in mNotifThread, so
            // killNotificationThread can only interrupt the latest one. Starting from 0, the
            // counter passes the check for values 0 through 4, so at most five fetches run before
            // the else branch logs the end.
            mNotifThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "pulling messg center ... attempts: " + cantPullNotifAttempts + "**************************************************");
                    try {

                        EvdeNorManager.getInstance(ctx).fetchMessagesForMessageCenter("Primary", new PIOMCMessageListener() {
                            @Override
                            public void onSuccess(String s, List<PIOMCMessage> list) {
                                Log.e(TAG, "Notification MesageList size: " + list.size() + "  ******************");
                                if (list.size() > 0) {
                                    // New messages are stored, marked unread in Storage, and the
                                    // icon is shown. Otherwise the icon is shown again only if an
                                    // earlier unread flag is still set. An empty list leaves the
                                    // icon as it is.
                                    if (NotificationManager.getInstance().hasNewNotifications(list)) {
                                        Log.e(TAG, "hasNewNotifications!!!: ******************************************");
                                        //notification data
                                        NotificationManager.getInstance().updateNoticationData(list);
                                        Storage.getInstance().hasToReadNotification(true);
                                        showNotificationIcon(true);
                                    } else if (Storage.getInstance().getHasToReadNotification()) {
                                        showNotificationIcon(true);
                                    }
                                }
                                // Every path, including onFailure and the catch block, increments
                                // the counter before rescheduling; without this the attempt limit
                                // would never be reached and polling would go on indefinitely.
                                cantPullNotifAttempts++;
                                onNextPull();
                            }

                            @Override
                            public void onFailure(String s, PIOMCMessageError pioError) {
                                Log.e(TAG, "Error: " + pioError.getErrorMessage());
                                cantPullNotifAttempts++;
                                onNextPull();
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, "Error getting message center data");
                        cantPullNotifAttempts++;
                        onNextPull();
                    }
                }
            });
            mNotifThread.start();
        }else{
            Log.e(TAG, "finish pulling messg center ************************************************** !!!!");
        }
    }

    /**
     * The stop conditions are checked only inside pullNotificationMessageCenter, so a runnable
     * posted before onDestroy still runs once and just logs the end.
     */
    private void onNextPull(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullNotificationMessageCenter();
            }
        }, 15000L);
    }

    /**
     * Fetch callbacks may not run on the handler's thread, so the view changes are posted to the
     * handler rather than made directly; show must be final to be captured by the runnable.
     */
    private void showNotificationIcon(final boolean show){
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNotificationMenuIcon(show);
                navMenuNotifIcon.setVisibility(show ? View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.nav_menu_notif:
                menuMyNotifications();
                break;
            default:
                super.onClick(view);
        }
    }

    private void menuMyNotifications(){
        try{
            mDrawerLayout.closeDrawer(Gravity.END);
            // The notifications screen opens 200 ms after the drawer is told to close, not at
            // once; any error here is ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toMyNotifications();
                }
            }, 200L);
        }catch (Throwable e){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Only successful results for favorites and codes return to home fragment 0 with the
            // drawer closed; a user data update refreshes the nickname.
            if(resultCode == RESULT_OK){
                switch(requestCode){
                    case ConstantsUtil.ACTIVITY_CODES_REQUEST:
                    case ConstantsUtil.ACTIVITY_FAVORITES_REQUEST:
                        mDrawerLayout.closeDrawer(Gravity.END);
                        toHomeFragment(0);
                        break;
                    case ConstantsUtil.ACTIVITY_USER_UPDATE_REQUEST:
                        setNickName();
                        break;
                }
            }
            // A picked component is relaunched only if it has a non-empty name and belongs to
            // another package. All URI grant flags are removed from the returned intent first, so
            // starting it passes on no URI permissions.
            if(requestCode == ConstantsUtil.ACTIVITY_REQUEST_CODE_PICK
                    && data != null
                    && data.getComponent() != null
                    && !data.getComponent().flattenToShortString().isEmpty()
                    && !getPackageName().equals(data.getComponent().getPackageName())){
                Log.e(TAG, "appName: " +data.getComponent().flattenToShortString());
                data.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivity(data);
            }

        }catch (Throwable e){
        }
    }

    /**
     * The three views are looked up again on every call. A non-empty stored nick shows the name
     * and data views; a null or empty nick shows only the placeholder view.
     */
    private void setNickName(){
        try{
            txtUser = findViewById(R.id.user_txt);
            txtData = findViewById(R.id.user_data_txt);
            txtEmptyUser = findViewById(R.id.user_empty_txt);
            mNickName = Storage.getInstance().getUserNick();
            if(mNickName != null && !mNickName.isEmpty()) {
                txtUser.setVisibility(View.VISIBLE);
                txtUser.setText(mNickName);
                txtData.setVisibility(View.VISIBLE);
                txtEmptyUser.setVisibility(View.GONE);
            }else{
                txtUser.setVisibility(View.GONE);
                txtData.setVisibility(View.GONE);
                txtEmptyUser.setVisibility(View.VISIBLE);
            }
        }catch(Throwable e){

        }
    }

    @Override
    protected void toMyNotifications(){
        try {
            // After the notifications screen starts, the icon is hidden and the unread flag is
            // cleared, so the next poll shows the icon again only if hasNewNotifications reports
            // new messages.
            toOtherActivity = true;
            startActivity(new Intent(MainUserActivity.this, NotificationsActivity.class));
            showNotificationIcon(false);
            Storage.getInstance().hasToReadNotification(false);
        } catch (Throwable e) {
        }
    }

    /**
     * The stop flag makes any pending or future pullNotificationMessageCenter call stop. The
     * counter is reset to 0, and the thread is interrupted only if it is still alive.
     */
    private void killNotificationThread() {
        cantPullNotifAttempts = 0;
        hasToStopPullNotifMessageCenter = true;
        if(mNotifThread != null && mNotifThread.isAlive()){
            mNotifThread.interrupt();
        }
    }
}
