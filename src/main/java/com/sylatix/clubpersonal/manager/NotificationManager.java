/*
 * Tracks which push messages a user has already seen by storing their IDs as Gson JSON in Storage,
 * keyed by the current user id. getNotificationsBadgeCount and hasNewNotifications compare an
 * incoming message list against the IDs last written by updateNoticationData, so the stored set
 * changes only when that method runs. With nothing stored, every message counts as new.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.Notification;
import com.sylatix.clubpersonal.model.NotificationData;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.Gson;
import com.evdenor.manager.PIOMCMessage;

import java.util.List;

public class NotificationManager extends BaseManager {

    private static final String TAG = "NOTIF_MGR";

    private static NotificationManager instance;

    // Singleton implementation

    public static synchronized NotificationManager getInstance() {
        if(instance==null)
            instance = new NotificationManager();
        return instance;
    }

    /**
     * Counts messages whose ID is not in the stored list; for example, stored IDs a and b with
     * messages a, c and d give 2. With no stored data or a null parse, the result is the list
     * size.
     */
    public int getNotificationsBadgeCount(List<PIOMCMessage> messageList){

        int ret = 0;

        String userId = Storage.getInstance().getUserId();
        String notificationData = Storage.getInstance().getNotificationData(userId);

        if(notificationData != null && !notificationData.isEmpty()) {
            Gson gson = new Gson();
            NotificationData data = gson.fromJson(notificationData, NotificationData.class);
            if(data != null){
                for(PIOMCMessage ntf : messageList){
                    if(!searchMssageId(ntf.getId(), data.notificationList)){
                        ret++;
                    }
                }
            }
            else{
                ret = messageList.size();
            }
        }
        else{
            ret = messageList.size();
        }
        return ret;
    }

    /**
     * Starts at true, so with no stored data it reports new notifications even for an empty list;
     * with stored data, an empty list yields false.
     */
    public boolean hasNewNotifications(List<PIOMCMessage> messageList){

        boolean ret = true;

        String userId = Storage.getInstance().getUserId();
        String notificationData = Storage.getInstance().getNotificationData(userId);

        if(notificationData != null && !notificationData.isEmpty()) {
            Gson gson = new Gson();
            NotificationData data = gson.fromJson(notificationData, NotificationData.class);
            if(data != null){
                // New only if some message has not been stored yet
                ret = false;
                for(PIOMCMessage ntf : messageList){
                    if(!searchMssageId(ntf.getId(),data.notificationList)){
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Linear scan comparing IDs by string equality, stopping at the first match.
     */
    private boolean searchMssageId(String id, List<Notification> notificationList){
        boolean ret = false;

        Log.e(TAG, "Searching ID MSSG: " + id + "  ////////////////////////////////////////////" );

        for(Notification nft : notificationList){
            if(nft.id.equals(id)){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Replaces the stored list with exactly the IDs in messageList, so IDs of messages missing
     * from this list are forgotten and count as new if they come back.
     */
    public void updateNoticationData(List<PIOMCMessage> messageList){
        NotificationData data = new NotificationData();
        for(PIOMCMessage msg : messageList){

            Notification ntf = new Notification();
            ntf.id = msg.getId();
            data.notificationList.add(ntf);
        }

        Gson gson = new Gson();
        String jsonData = gson.toJson(data);
        String userId = Storage.getInstance().getUserId();

        Storage.getInstance().setNotificationData(userId, jsonData);
    }
}
