/*
 * Turns incoming Firebase data messages into system notifications, choosing title, text, target
 * screen and notification id from the payload's codigo field. onMessageReceived reads message,
 * codigo and parametros from the payload. Codes c1, c2, c3 and c10 pick strings and an id and fall
 * through to showGeneralNotification, while every other known code calls its own show method and
 * returns. Every show method follows the same steps: build an intent carrying the code and
 * parameters as an extra, wrap it in a PendingIntent, make sure the shared channel my_channel_01
 * exists on API 26 and above, then post. The id passed in serves as both the PendingIntent request
 * code and the notification id; the tutorial path takes no id and uses 0 for both. The payload's
 * message text is only logged, since all shown titles and texts come from string resources.
 */
package pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.lanvano.raiser.TutorialReproductor;
import com.lanvano.raiser.Tuturial_paso1;

import java.util.Arrays;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Opens Tuturial_paso1 with extra parametros holding the code and parameters joined by #, so
     * codigo c4 and parametros 7 give c4#7. Because the request code and notification id are
     * always 0, a new tutorial notification replaces the one already showing.
     */
    private void showTutorialNotification(String title, String message,String codigo_canal,String parametros) {
        Intent intent = new Intent(this, Tuturial_paso1.class);
        intent.putExtra("parametros",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntents match on request code and target, not on extras. A matching one still
        // pending takes this intent's extras, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        // Below API 24 importance stays 0, but the channel is only built on API 26 and above,
        // where the first check has passed too, so any channel created here has IMPORTANCE_HIGH.
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        // setAutoCancel removes the notification once it is tapped. The channel id only matters on
        // API 26 and above, where it must match the channel registered below.
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above a notification posted to a channel that does not exist is not shown,
        // so the channel is registered before notify. Registering the same id again on every call
        // keeps the existing channel rather than adding a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Any RuntimeException from building or posting is logged and the notification is dropped,
        // so the message handler still returns normally.
        try {
            notificationManager.notify(0, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }
    /**
     * Opens TutorialReproductor with extra analiColab set to code#parameters. Only c21 reaches it,
     * with id 21.
     */
    private void showReproductorNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, TutorialReproductor.class);
        intent.putExtra("analiColab",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code reuses the notification id, so each code keeps its own PendingIntent.
        // Two messages with the same code share one, and the later message's extras replace the
        // earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }

    /**
     * Opens MainActivity with extra BandejaTitulos and is reached from c20 with id 20. Several
     * methods target MainActivity with only the extra key differing, so their distinct request
     * codes are what keep their PendingIntents apart.
     */
    private void showTitlesTrayNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("BandejaTitulos",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }

    /**
     * Stores only parametros under extra sponsor, without the code and # prefix the other methods
     * add. It is reached from c11 with id 19 and targets the same activity as c21, but with a
     * different extra key and request code.
     */
    private void showSponsorNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, TutorialReproductor.class);
        intent.putExtra("sponsor",parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }

    /**
     * Opens MainActivity with extra BandejaMiniaturas and is reached from c9 with id 17.
     */
    private void showThumbnailsNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("BandejaMiniaturas",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }

    /**
     * Opens MainActivity with extra MisViralizados and is reached from c8 with id 16.
     */
    private void showViralNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MisViralizados",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }


    /**
     * Opens MainActivity under extra "sugerencia". Used for c5 with id 13.
     */
    private void showSuggestionNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("sugerencia",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 13 is not shared by any fixed id used for the other codes, so this
        // PendingIntent never takes on another notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }

    /**
     * Shared builder for c1, c2, c3 and c10. It opens MainActivity with code#parameters under
     * parametros, the same key the tutorial intent uses for a different activity, so the value
     * starts with the code, for example c10#5.
     */
    private void showGeneralNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("parametros",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // For c2 the request code is time-derived, so each c2 message usually gets its own
        // PendingIntent and notification. Codes c1, c3 and c10 reuse the fixed ids 10, 0 and 18.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }
    /**
     * Serves both c6 (id 14) and c7 (id 15) with different texts. Because their ids differ, one of
     * each can show at the same time, each opening MainActivity with its own colaboracion extra.
     */
    private void showCollaborationNotification(String title, String message,String codigo_canal,String parametros,int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("colaboracion",codigo_canal+"#"+parametros);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        int importance = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;//Establecemos la importancia de la notificación
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Obtenemos el sonido por defecto de las notificaciones en Android
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        try {
            notificationManager.notify(id, notificationCompat.build());
        }catch(RuntimeException e){
            Log.e("Raiser-Runtime","Nuevamente fallo al intentar enviar notif armada");
        }

    }
    /**
     * Firebase calls this for each data message delivered to the service. It never throws for an
     * unknown code, but it does need all three payload keys to be present.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        // With the raw Map type, get returns Object, hence the toString calls below.
        Map data = remoteMessage.getData();
        Log.d("GCM","Contiene: "+ Arrays.asList(data));
        // The keys message, codigo and parametros must all be present. A missing key makes get
        // return null and toString throw, which ends handling before any notification is posted.
        String mensaje = data.get("message").toString();
        String codigo = data.get("codigo").toString();
        String parametros = data.get("parametros").toString();

        Log.d("MyGcmListenerService", "parametros: "+parametros);
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + mensaje);
        Log.d("MyGcmListenerService", "codigo: " + codigo);
        String mensaje_titulo;
        String mensaje_detalle;
        int nid;

        // Codes are matched ignoring case, so C4 and c4 behave the same. Only c1, c2, c3 and c10
        // set the title, text and id here and fall through to the general builder at the end.
        if(codigo.equalsIgnoreCase("c1")) {
            mensaje_titulo=getString(R.string.notif_elixir_titulo);
            mensaje_detalle=getString(R.string.notif_elixir_mensaje);
            nid=10;
        }else if(codigo.equalsIgnoreCase("c2")) {
            mensaje_titulo=getString(R.string.notif_elixir_titulo2);
            mensaje_detalle=getString(R.string.notif_elixir_mensaje2);
            // Casting the millisecond clock to int keeps its low 32 bits, which may be negative.
            // Two c2 messages 5 ms apart get ids that differ by 5, so they stack instead of
            // replacing each other.
            nid=(int)System.currentTimeMillis();
        }else if(codigo.equalsIgnoreCase("c3")) {
            mensaje_titulo=getString(R.string.notif_elixir_titulo3);
            mensaje_detalle=getString(R.string.notif_elixir_mensaje3);
            // Id 0 is also used by tutorial notifications, so these replace one another.
            nid=0;
        }
        else if(codigo.equalsIgnoreCase("c10")) {
            // c10 reuses the c2 texts but with the fixed id 18, so each new c10 notification
            // replaces the previous one rather than stacking.
            mensaje_titulo=getString(R.string.notif_elixir_titulo2);
            mensaje_detalle=getString(R.string.notif_elixir_mensaje2);
            nid=18;
        }
        else if(codigo.equalsIgnoreCase("c4")) {
            showTutorialNotification(getString(R.string.notif_tutorial_titulo),
                    getString(R.string.notif_tutorial_mensaje),codigo,parametros);
            return;
        }else if(codigo.equalsIgnoreCase("c5")) {
            showSuggestionNotification(getString(R.string.notif_sugerencia_titulo),
                    getString(R.string.notif_sugerencia_mensaje),codigo,parametros,13);
            return;
        }else if(codigo.equalsIgnoreCase("c6")) {
            showCollaborationNotification(getString(R.string.notif_colab_notific_titulo),
                    getString(R.string.notif_colab_notific_mensaje),codigo,parametros,14);
            return;
        }else if(codigo.equalsIgnoreCase("c7")) {
            showCollaborationNotification(getString(R.string.notif_colab_compra_titulo),
                    getString(R.string.notif_colab_compra_mensaje),codigo,parametros,15);
            return;
        }else if(codigo.equalsIgnoreCase("c8")) {
            showViralNotification(getString(R.string.notif_video_dia_titulo),
                    getString(R.string.notif_video_dia_mensaje),codigo,parametros,16);
            return;
        }else if(codigo.equalsIgnoreCase("c9")) {
            showThumbnailsNotification(getString(R.string.gcm_miniatura_opt_t),
                    getString(R.string.gcm_miniatura_opt_d),codigo,parametros,17);
            return;
        }else if(codigo.equalsIgnoreCase("c11")) {
            showSponsorNotification(getString(R.string.gcm_sponsor_t),
                    getString(R.string.gcm_sponsor_d),codigo,parametros,19);
            return;
        }else if(codigo.equalsIgnoreCase("c20")) {
            showTitlesTrayNotification(getString(R.string.gcm_opt_titulo_t),
                    getString(R.string.gcm_opt_titulo_d),codigo,parametros,20);
            return;
        }else if(codigo.equalsIgnoreCase("c21")) {
            // c21 reuses the c6 title and text but opens TutorialReproductor through the
            // reproductor builder.
            showReproductorNotification(getString(R.string.notif_colab_notific_titulo),
                    getString(R.string.notif_colab_notific_mensaje),codigo,parametros,21);
            return;
        }
        else{
            // Unknown codes show no notification
            return;
        }

        // Reached only from the c1, c2, c3 and c10 branches, since every other branch returns.
        showGeneralNotification(mensaje_titulo,mensaje_detalle,codigo,parametros,nid);

    }


}
