/*
 * Routes a tapped push notification to a screen chosen from its additional data. The payload's
 * "Activity" string selects the target, checked in a fixed order where the first matching branch
 * wins: inbox, admin panel, the bidding screen in query mode, the bidding screen for a live
 * auction, and otherwise the main screen. Activities are started from the Application passed in at
 * construction, and most intents add FLAG_ACTIVITY_NEW_TASK for that reason. A notification
 * without additional data opens nothing.
 */
package zw.co.loop.onlineauctionzim.notification;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.AdminActivity;
import zw.co.loop.onlineauctionzim.BiddingActivity;
import zw.co.loop.onlineauctionzim.InboxActivity;
import zw.co.loop.onlineauctionzim.MainActivity;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

public class OneSignalNotificationHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Application context rather than an Activity, so it outlives any single screen; every
     * startActivity call below goes through it.
     */
    private Application mContext;

    public OneSignalNotificationHandler(Application mContext) {
        this.mContext = mContext;
    }

    // This fires when a notification is opened
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        if (data != null) {
            // Missing keys fall back to null or 0; optLong without a default also yields 0 when
            // CountDown is absent or not numeric, which the query branch below depends on.
            String articleId = data.optString("articleId", null);
            int sellerId = data.optInt("SellerId", 0);
            int bidId = data.optInt("BidId", 0);
            String bidTitle = data.optString("BidTitle", null);
            int startPrice = data.optInt("StartPrice", 0);
            long countDown = data.optLong("CountDown");
            String intentActivity = data.optString("Activity", null);

            if(intentActivity != null && mContext != null && intentActivity.equals("InboxActivity")) {
                // direct app to the inbox
                Intent intent = new Intent(mContext, InboxActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            } else if(intentActivity != null && mContext != null && intentActivity.equals("AdminActivity")) {
                // direct to the admin panel
                Intent intent = new Intent(mContext, AdminActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            } else if(countDown == 0 && bidTitle != null && mContext != null && intentActivity != null && intentActivity.equals("BiddingActivity")) {
                // go to bidding activity if query answered (a query push carries no CountDown)
                Intent intent = new Intent(mContext, BiddingActivity.class);
                // started from the application context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("viewQueriesMode", 1);
                intent.putExtra("BID_ID", bidId);
                intent.putExtra("BID_TITLE", bidTitle);
                mContext.startActivity(intent);
            } else if(bidTitle != null && mContext != null && intentActivity != null && intentActivity.equals("BiddingActivity")) {
                // open the auction only if its countdown is at least 5000
                if(countDown >= 5000) {
                    Toasts.longToast(bidId, mContext);
                    Intent intent = new Intent(mContext, BiddingActivity.class);
                    intent.putExtra("BID_ID", bidId);
                    intent.putExtra("SELLER_ID", sellerId);
                    intent.putExtra("BID_START_PRICE", startPrice);
                    intent.putExtra("BID_COUNT_DOWN", countDown);
                    intent.putExtra("BID_TITLE", bidTitle);
                    mContext.startActivity(intent);
                }
            } else {
                // Reached for any other or missing Activity value, and also for a BiddingActivity
                // payload whose BidTitle is absent.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            }

        }
    }
}
