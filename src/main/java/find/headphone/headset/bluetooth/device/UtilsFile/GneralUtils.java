/*
 * Two static UI helpers: getTimeDelay turns a duration into short text, and loadAnimation fades a
 * view in or out and sets its final visibility.
 */
package find.headphone.headset.bluetooth.device.UtilsFile;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import find.headphone.headset.bluetooth.device.R;

public class GneralUtils {
    /**
     * Elapsed time as short text: under a minute in seconds ("12 s"), under an hour in minutes
     * ("3 min"), else in hours ("2 h").
     */
    public static String getTimeDelay(long millis) {
        // Integer division truncates at each step: 59999 ms is "59 s", 3599 s is "59 min" and 7300
        // s is "2 h".
        long seconds = millis / 1000;
        if (seconds < 60) {
            return seconds + " s";
        }
        if (seconds < 3600) {
            return seconds / 60 + " min";
        }
        return seconds / 3600 + " h";
    }

    /**
     * Plays the fade named by animRes on the view and leaves it hidden after a hide animation,
     * shown after a show animation. The fades are built here from the committed R.anim ids:
     * aapt 1 keeps type 0x01 for attributes, so no anim resource can take those ids.
     */
    public static void loadAnimation(Context context, View view, int animRes) {
        // Only the two hide ids fade out; any other id, known or not, fades in.
        boolean hide = animRes == R.anim.anim_hide_home || animRes == R.anim.anim_hide_detail;
        Animation animation = new AlphaAnimation(hide ? 1f : 0f, hide ? 0f : 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
