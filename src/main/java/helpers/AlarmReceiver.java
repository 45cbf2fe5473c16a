/*
 * Turns a fired alarm broadcast into a notification. It reads the video id and title from the
 * intent extras, builds a tap action that opens MainActivity with that id, and posts the
 * notification on a high-importance channel that it creates on Android 8 and later. Any failure
 * along the way, such as an intent with no extras, is caught and shown as a short toast instead.
 */
package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("Alarma", "Se ha disparado la alarma");
            Bundle extras=intent.getExtras();
            String id_video=extras.getString("video_id");
            String titulo_video=extras.getString("titulo_video");
            // The current time, cut to an int, is both the pending intent request code and the
            // notification id. Alarms fired at different moments therefore get separate
            // notifications and tap actions rather than replacing each other.
            int idNoti= (int) System.currentTimeMillis();
            String mensaje=context.getString(R.string.notif_elixir_mensaje);
            Intent i = new Intent(context, MainActivity.class);
            // MainActivity receives the video id under the "elixir" key, after a fixed prefix.
            i.putExtra("elixir","c8#"+id_video);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and closes the
            // activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent be sent only once. Android 12 and later require
            // a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, idNoti, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(mensaje)
                    .setContentText(titulo_video)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setChannelId("my_channel_01")
                    .setContentIntent(pendingIntent);

            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 on, a notification is shown only on an existing channel: the one the
            // push notifications use.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mNotifyMgr.createNotificationChannel(new NotificationChannel("my_channel_01", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }

            // Builds the notification and issues it.
            mNotifyMgr.notify(idNoti, builder.build());
        }catch (Exception e){
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
