/*
 * Stand-in for es.dmoral.toasty.Toasty (com.github.GrenderG:Toasty), which no package registry
 * here serves. Only normal(Context, CharSequence, int) is called; it gives the platform Toast,
 * which the caller shows.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Toasty {

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
