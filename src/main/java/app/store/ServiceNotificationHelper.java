/*
 * Builds the notification used by a service. buildNotification first registers the channel on
 * Android O and later, then builds a default-priority notification on that same channel, using the
 * app's own icon and label as title.
 */
package app.store;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalmelor.pwfvpnsdk.R;

public class ServiceNotificationHelper {

    protected Context context;

    public ServiceNotificationHelper(Context context) {
        this.context = context;
    }

    private void createChannel() {
        // Channels exist only from API 26; on older versions the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.context.getString(R.string.notification_channel_name);
            String description = this.context.getString(R.string.notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Must equal the id used in buildNotification; on O and later, a notification posted
            // to an unregistered channel is not shown.
            String CHANNEL_ID = "CHANNEL_ID";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification buildNotification() {
        // The channel is created on every build; creating a channel whose id already exists keeps
        // its importance and only refreshes its name and description.
        createChannel();
        String CHANNEL_ID = "CHANNEL_ID";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(this.context.getApplicationInfo().icon)
                .setContentTitle(context.getString(this.context.getApplicationInfo().labelRes))
                .setContentText(context.getString(R.string.notification_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder.build();


    }
}
