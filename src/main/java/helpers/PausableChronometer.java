/*
 * A Chronometer that pauses and resumes: stop saves the elapsed milliseconds, and start sets the
 * base back by them so counting continues.
 */
package helpers;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {
    private long currentTime = 0l;
    private boolean stopped;
    public PausableChronometer(Context context) {
        super(context);
        Log.d("YoutubeStatic", "Comenzó");
        stopped = false;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long h){
        currentTime = h;
        setBase(SystemClock.elapsedRealtime() + currentTime);
    }

    @Override
    public void start() {
        Log.d("YoutubeStatic", "Comencé a correr, tiempo cuando paré: "+currentTime);
        // For example, if it stopped at 5000 ms and restarts when elapsedRealtime is 100000, the
        // base becomes 95000 and the display resumes at five seconds.
        setBase(SystemClock.elapsedRealtime() - currentTime);
        super.start();
        stopped = false;
    }

    @Override
    public void stop() {
        super.stop();
        Log.d("YoutubeStatic", "cronometro detenido");
        // Only the first stop after a start records the time; later stops leave it unchanged.
        if (!stopped) {
            currentTime = SystemClock.elapsedRealtime() - getBase();
            stopped = true;
        }

    }
}
