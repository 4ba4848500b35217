/*
 * Turns a push payload delivered as intent extras into a system notification. The service enters
 * the foreground in onCreate. Each start command then runs a callback chain: Glide fetches an
 * optional icon, then an optional large picture, and only after both attempts finish does
 * showNotification post the notification and stop the service. Title, text and id come from the
 * payload, message and id extras, or from the nt, nm and wzrk_ttl keys when the title is blank.
 */
package com.evberen.ott.cloudmessaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.frndlytv.R;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.utils.Logger2;

import java.util.Set;

public class RichPushService extends Service {

    /**
     * Overwritten by every showNotification call with the parsed or random id, so 1 only holds
     * before the first notification.
     */
    public int notificationId = 1;

    /**
     * On API 26+ a foreground notification needs a channel, so a high-importance channel whose id
     * and name are the app name is created first. Push notifications reuse the same channel id.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(getSmallIconRes())
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND);
            startForeground(2, notification.build());
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any onStartCommand, so the service is already in the foreground when the
        // image downloads start.
        startForegroundNotification();
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // With START_NOT_STICKY the service is not restarted with a null intent, so handleIntent
        // can use the intent directly. A download still running when the process dies is dropped.
        return START_NOT_STICKY;
    }

    private void handleIntent(final Intent intent) {
        // launchurl is only logged here. It still reaches the splash screen because every extra is
        // copied onto the launch intent.
        if (!TextUtils.isEmpty(intent.getStringExtra("launchurl"))){
            Logger2.log("shared path","handle intent "+intent.getStringExtra("launchurl"));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("iconurl"))) {
            // Loading is asynchronous and bound to the application context. Success and failure
            // both continue to handleImageUrl, failure with a null icon, so each start leads to
            // exactly one notification attempt.
            final RequestBuilder<Bitmap> requestBuilder = Glide.with(OTTApplication.getAppContext()).asBitmap();
            requestBuilder.load(intent.getStringExtra("iconurl"));
            requestBuilder.into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    handleImageUrl(intent, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    handleImageUrl(intent, null);
                }
            });
        } else {
            handleImageUrl(intent, null);
        }
    }

    private void handleImageUrl(final Intent intent, final Bitmap iconb) {
        // Without an image URL, both bitmaps are passed as null, so an icon loaded in handleIntent
        // is not used.
        if (!TextUtils.isEmpty(intent.getStringExtra("imageurl"))) {
            final RequestBuilder<Bitmap> requestBuilder = Glide.with(OTTApplication.getAppContext()).asBitmap();
            requestBuilder.load(intent.getStringExtra("imageurl"));
            // Glide sizes the picture for a 360 by 200 target. A failed load still posts the
            // notification, with whatever icon was fetched.
            requestBuilder.into(new SimpleTarget<Bitmap>(360, 200) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    showNotification(intent, iconb, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    showNotification(intent, iconb, null);
                }
            });
        } else {
            showNotification(intent, null, null);
        }
    }

    /**
     * Scales relative to density 3.0. At density 2.0 the factor is 0.667, so a 192 px icon becomes
     * 128 px; at 3.0 the icon is unchanged, and above 3.0 it is enlarged.
     */
    public static float getScaleFactor(final Resources resources) {
        float density = resources.getDisplayMetrics().density;
        return density / 3.0f;
    }

    private void showNotification(@NonNull final Intent intent, @Nullable Bitmap iconBmp,
                                  @Nullable Bitmap pictureBmp) {
        Bitmap scaledIconBmp = iconBmp;
        final float scaleFactor = getScaleFactor(getResources());
        if (iconBmp != null) {
            scaledIconBmp = Bitmap.createScaledBitmap(iconBmp,
                    (int) (iconBmp.getWidth() * scaleFactor),
                    (int) (iconBmp.getHeight() * scaleFactor),
                    false);
        }

        Intent launchIntent = new Intent(this, SplashScreenActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the CLEAR_TOP flag added just before, so the splash screen starts in a
        // fresh task with only NEW_TASK and CLEAR_TASK.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.putExtras(intent);
        // The random request code (0 to 99) usually keeps each notification's PendingIntent
        // separate; on a match the existing one is updated with these extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String contentTitle = intent.getStringExtra("payload");
        String contentText = intent.getStringExtra("message");
        String notificationIdStr = intent.getStringExtra("id");
        try {
            // When the payload title is blank, every extra is scanned, and nt, nm and wzrk_ttl
            // overwrite title, text and id even if message or id were set. A non-String extra
            // makes the cast throw; the catch ends the scan but keeps the values already read.
            if (contentTitle == null || contentTitle.trim().length() < 1) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Set<String> ks = extras.keySet();
                    if (ks != null) {
                        for (String key : ks) {
                            String value = (String) extras.get(key);
                            Log.e("TAG", "iterate: " + key);
                            Log.e("TAG", "value: " + value);
                            switch (key) {
                                case "nt":
                                    contentTitle = value;
                                    break;
                                case "nm":
                                    contentText = value;
                                    break;
                                case "wzrk_ttl":
                                    notificationIdStr = value;
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        // With neither text nor picture, nothing is posted and the service just stops.
        if (TextUtils.isEmpty(contentText) && pictureBmp == null) {
            stopSelf();
            return;
        }

        // Posting with an id that is already showing replaces that notification. An id of "42"
        // gives 42; "abc" or a missing id gives a random value from 0 to 100.
        if (notificationIdStr != null && !notificationIdStr.isEmpty()) {
            try {
                notificationId = Integer.parseInt(notificationIdStr);
            } catch (NumberFormatException e) {
                notificationId = (int) (Math.random()* 101);
            }
        } else {
            notificationId = (int) (Math.random()* 101);
            Logger2.log("+++++++++++++++","notifcation"+notificationId);
        }



        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder = builder.setSmallIcon(getSmallIconRes())
                .setColor(getApplicationContext().getResources()
                        .getColor(R.color.notificaiton_background))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pIntent);

        // The large icon is set only on API 24 and above, so on older releases the icon download
        // has no visible effect.
        if (scaledIconBmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setLargeIcon(scaledIconBmp);
        }

        // A picture switches to BigPictureStyle, with the text as its summary. Otherwise
        // BigTextStyle lets long text expand.
        if (pictureBmp != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(pictureBmp)
                    .setSummaryText(contentText));

        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(contentText));
        }

        notificationManager.notify(notificationId, builder.build());

        // Stopping the service also removes the foreground notification shown since onCreate.
        stopSelf();
    }

    private int getSmallIconRes() {
        if (Build.VERSION.SDK_INT < 21) {
            return R.drawable.notification_icon_21_below;
        } else {
            return R.drawable.notification_icon;
        }
    }
}
