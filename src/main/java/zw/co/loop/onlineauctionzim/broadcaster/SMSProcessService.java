/*
 * Runs a started service that listens for incoming SMS while it lives and turns recognised payment
 * confirmations into session state and a notification. The receiver is registered in onCreate and
 * unregistered in onDestroy. For each SMS broadcast it joins the message parts, checks the sender
 * and wording, then calls getAmount, setPaymentTrue and showNotification. Those three share the
 * amountPaid field, so getAmount must run first.
 */
package zw.co.loop.onlineauctionzim.broadcaster;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import zw.co.loop.onlineauctionzim.NewPostActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

public class SMSProcessService extends Service {

    /**
     * One receiver object for the service's life; this same instance must be passed to
     * unregisterReceiver in onDestroy.
     */
    SmsReceiver smsReceiver = new SmsReceiver();

    // Registered once for the service's life, however often it is started
    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the receiver.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    /**
     * onReceive replaces context and sessionManager on every broadcast, before any helper reads
     * them.
     */
    private class SmsReceiver extends BroadcastReceiver {

        private Context context;
        private String CHANNEL_ID = "this";
        private SessionManager sessionManager;
        String amountPaid;


        @Override
        public void onReceive(Context context, Intent intent) {
            sessionManager = new SessionManager(context);
            this.context = context;
            // Telephony.Sms.Intents.getMessagesFromIntent exists from API 19, so older devices
            // skip all processing.
            if (Build.VERSION.SDK_INT >= 19) { //KITKAT

                if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                    // msgs[] holds the parts of the message the phone received: a long message
                    // comes in several, so their bodies are joined and checked as one
                    SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    // Collects the joined message bodies; the sender is read separately from the
                    // first part.
                    String msg_from = "";
                    for (SmsMessage message : msgs) {
                        msg_from += message.getMessageBody();
                    }
                    String msgTitle = msgs[0].getDisplayOriginatingAddress();

                    // Only messages from one of these two sender addresses reach the content
                    // checks; any other sender is ignored.
                    if (msgTitle.equals("+263164") || msgTitle.equals("0771234567")) {
                        // All three must hold: the success phrase, one of two payee names, and the
                        // merchant code from string resources. Each test is a case-sensitive
                        // substring search.
                        if ((msg_from.contains("You have successfully paid") &&
                                        (msg_from.contains("Auction Online") ||
                                                msg_from.contains("AUCTION AFRICA ONLINE")))
                                && msg_from.contains(context.getResources().getString(R.string.MERCHANT_CODE_ECONET))) {
                            amountPaid = getAmount(msg_from);
                            Toasts.longToast("Your AAO account has been credited with " + amountPaid, context);
                            setPaymentTrue();
                            showNotification();

                        }
                    }
                }
            }
        }

        // Looks for the USD amount among the first six words of the message
        String getAmount(String messageText) {
            // Stays empty if no USD token appears, and that empty string is then stored and shown.
            String amount = "";
            String[] array = messageText.split(" ");
            StringBuilder build = new StringBuilder();
            // Needs at least six space-separated words; a shorter body makes array[i] throw inside
            // onReceive.
            for (int i = 0; i < 6; i++) {
                build.append(" ");
                build.append(array[i]);
            }
            // Example: a body starting 'You have successfully paid USD5.00 to' yields token
            // 'USD5.00', giving '5.00'. If several tokens contain USD, the last one wins.
            for (String s : build.toString().split(" ")) {

                if (s.contains("USD")) {
                    amount = s.replace("USD", "");
                }

            }
            return amount;
        }

        void setPaymentTrue() {
            sessionManager.setPayment(true);
            sessionManager.setAmountPaid(amountPaid);
        }

        void showNotification() {

            Intent intent = new Intent(context, NewPostActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // replaces any existing task stack with NewPostActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.outline_gavel_24)
                    .setContentTitle("Payment for Auction Online detected")
                    .setContentText("A payment of '" + amountPaid + "' has been made." + " Proceed to make post?")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // A fixed id, so a newer payment notification replaces the earlier one.
            notificationManager.notify(45654, builder.build());

        }
    }

}
