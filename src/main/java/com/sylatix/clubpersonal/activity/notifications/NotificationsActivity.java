/*
 * Screen that fetches the "Primary" message-center messages and shows them sorted in a
 * RecyclerView through NotificationAdapter, or shows an empty-state layout when there are none.
 * Both the first load and a refresh go through updateData. Every completed fetch hides the
 * progress indicator and calls onEndedRefresh. Setup continues only if checkPermissionChanges
 * passes; otherwise the application is recreated. Going back starts a new MainUserActivity instead
 * of returning to the previous screen.
 */
package com.sylatix.clubpersonal.activity.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.adapter.list.NotificationAdapter;
import com.sylatix.clubpersonal.model.Notification;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.evdenor.manager.PIOMCMessage;
import com.evdenor.manager.PIOMCMessageError;
import com.evdenor.manager.PIOMCMessageListener;
import com.evdenor.manager.EvdeNorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsActivity extends BaseListActivity {

    private final String TAG = "NOTIF_ACTV";
    private RelativeLayout mNotificationConfigButton;
    private TextView mNotificationConfigButtonTxt;
    private TextView mNotificationTitleTxt;
    private TextView mNotificationBodyTxt;
    private RelativeLayout mButtonExplore;
    private TextView mButtonExploreTxt;

    private List<Notification> mNotificationList = new ArrayList<>();
    private NotificationAdapter mNotificationAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        this.ctx = this;
        try {
            if (checkPermissionChanges()) {
                // The screen name is recorded in Storage before the header, menu and buttons are
                // set up; reloadData runs last, once the views it fills exist.
                Storage.getInstance().setScreen("SCREEN_NOTIFICATIONS");
                setupHeader((Toolbar) findViewById(R.id.toolbar), R.string.nav_menu_notif);
                setupMenu();
                mNotificationConfigButton = findViewById(R.id.config_button);
                mNotificationConfigButton.setOnClickListener(this);
                mButtonExplore = findViewById(R.id.button_explore);
                mButtonExplore.setOnClickListener(this);
                setupFonts();
                setupLayouts();
                reloadData();
            } else {
                recreateApplication();
            }
        } catch (Throwable e) {

        }
    }

    private void setupFonts(){
        mNotificationConfigButtonTxt = findViewById(R.id.config_txt);
        mNotificationConfigButtonTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNotificationTitleTxt = findViewById(R.id.notif_empty_title);
        mNotificationTitleTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNotificationBodyTxt = findViewById(R.id.notif_empty_result_txt_1);
        mNotificationBodyTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mButtonExploreTxt = findViewById(R.id.button_explore_txt);
        mButtonExploreTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    @Override
    public void onBackPressed(){
        Log.e(TAG, "onBackPressed!!");
        // finishAffinity after starting MainUserActivity closes this activity and the ones below
        // it with the same affinity, so back lands on a fresh main screen.
        super.onBackPressed();
        startActivity(new Intent(this, MainUserActivity.class));
        finishAffinity();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Created once and reused. updateData and buildNotificationList use mNotificationAdapter
        // directly, so getAdapter must have been called before a fetch succeeds.
        if (mNotificationAdapter == null) {
            mNotificationAdapter = new NotificationAdapter(mRecyclerView, Glide.with(this));
        }
        return mNotificationAdapter;
    }

    @Override
    protected void reloadData() {
        try {
            // The first load shows the progress indicator; onRefreshData hides it instead.
            showProgress(true);
            updateData();
        } catch (Throwable e) {

        }
    }

    @Override
    protected void onRefreshData() {
        try {
            showProgress(false);
            updateData();
        } catch (Throwable e) {
        }
    }

    private void updateData() {
        try {
            EvdeNorManager.getInstance(this).fetchMessagesForMessageCenter("Primary", new PIOMCMessageListener() {
                @Override
                public void onSuccess(String s, List<PIOMCMessage> list) {
                    showProgress(false);
                    Log.e(TAG, "Notification MesageList size: " + list.size() + "******************");
                    // An empty result switches to the empty layout without passing anything to the
                    // adapter, so the adapter keeps whatever list it had before.
                    if(list.isEmpty()){
                        showEmptyListLayout();
                    }else {
                        showDataListLayout();
                        buildNotificationList(list);
                        mNotificationAdapter.onRefresh(mNotificationList);
                    }
                    // Called in both branches of a successful fetch; the failure callback also
                    // calls it.
                    onEndedRefresh();

                }

                @Override
                public void onFailure(String s, PIOMCMessageError pioError) {
                    Log.e(TAG, "Error: " + pioError.getErrorMessage());
                    showProgress(false);
                    onEndedRefresh();

                }
            });
        } catch (Throwable e) {

        }
    }

    private void buildNotificationList(List<PIOMCMessage> originList) {
        // A new list is built on each call instead of clearing the old one, so the adapter
        // receives a new list object. Each message's id, subject, text, sent timestamp and icon
        // URL are copied into a Notification, and Collections.sort orders them by Notification's
        // own natural ordering.
        mNotificationList = new ArrayList<>();
        for(PIOMCMessage item : originList){
            Notification notification = new Notification();
            notification.id = item.getId();
            notification.subject = item.getSubject();
            notification.message = item.getMessage();
            notification.date = item.getSentTimestamp();
            notification.imgUrl = item.getIconUrl();
            mNotificationList.add(notification);
        }
        Collections.sort(mNotificationList);
        mNotificationAdapter.onRefresh(mNotificationList);
    }

    private void toNotificationsAdmin(){
        try {
            startActivity(new Intent(NotificationsActivity.this, NotificationsConfActivity.class));
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View view){
        // The parent's click handling runs for every view first. Then the explore button opens
        // menuMyTickets and the config button opens NotificationsConfActivity.
        super.onClick(view);
        int id = view.getId();
        switch (id){
            case R.id.button_explore:
                menuMyTickets();
                break;
            case R.id.config_button:
                toNotificationsAdmin();
                break;
        }
    }
}
