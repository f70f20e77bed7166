package app.overlay;

import android.app.Notification;

import com.example.mza_pogo_feed.SpawnOverlayService;

/** Creates a Notification.Builder for the given channel id. */
public abstract class NotificationHelper {

    public static Notification.Builder newNotificationBuilder(
        SpawnOverlayService service, String channelId) {
        // This two-argument constructor needs API 26 or later. On those versions the channel must
        // already exist for the notification to show.
        return new Notification.Builder(service, channelId);
    }

}
