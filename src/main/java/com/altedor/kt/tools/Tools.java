/*
 * Static Android helpers for unit conversion, version and API-level checks, window and screen
 * queries, and launching view, email, dial and permission flows. They share no state; each works
 * only on the Context, Activity or Window passed in. Permission results arrive either through the
 * caller's ActivityResultLauncher or, for the request-code variants, in the Activity's own
 * onRequestPermissionsResult.
 */
package com.altedor.kt.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import kotlin.Unit;

public class Tools {

    /**
     * Multiplies by the system display density and truncates; at density 2.75, 10 dp gives 27.5,
     * returned as 27.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Divides by the density and truncates, so a round trip can lose a unit: at density 2.75, 27
     * px gives 9.8, returned as 9.
     */
    public static int pxToDp(int px){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * Any failure, such as a missing package entry, yields an empty string rather than an
     * exception.
     */
    public static String appVersion(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Exception e) {
            return "";
        }
    }

    public static boolean isKitKatAndMore(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAPI23AndMore(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Lets the window extend past the screen decorations on API 19 and up; any exception is
     * swallowed, so older levels and failures leave the window unchanged.
     */
    public static void transparentNavBarWindow(Window window) {
        try {
            if (isKitKatAndMore()){
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                );
            }
        }catch (Exception ignore){
        }
    }

    /**
     * Reads the default display's metrics; the pair holds width first, then height, both in
     * pixels.
     */
    public static Pair<Integer, Integer> screenDimensionsOf(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        return new Pair<>(width, height);
    }

    public static void launchUri(Context context, String uriString, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uriString), "text/html");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Intent chooser = Intent.createChooser(intent, context.getString(chooserTitleRes));
        // The chooser starts only if some activity can handle the plain intent; otherwise the call
        // does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    public static void launchEmailIntent(Context context, String subject, String email, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The address goes both into the mailto URI and, as a one-element array, into EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Intent chooser = Intent.createChooser(intent, context.getString(chooserTitleRes));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    /**
     * onGranted runs only when the permission is held. Otherwise the request is launched, also when
     * a rationale is due, as this call has no message to show; the launcher's callback gets the
     * result.
     */
    public static void requestPermision(Activity activity, ActivityResultLauncher<String> requestPermisionLauncher, String permision, Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(activity, permision) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        new RequestPermesionImp(activity, requestPermisionLauncher, permision, () -> {
            requestPermisionLauncher.launch(permision);
            return Unit.INSTANCE;
        });
    }

    /**
     * Throws IllegalStateException below API 23; from API 23 on, both Runnables are wrapped as
     * Kotlin lambdas returning Unit and handed to RequestPermesionImp2.
     */
    public static void requestPermision2(Activity activity, int requestCode, String permision, Runnable onGranted, Runnable onDenied) {
        if (!isAPI23AndMore()){
            throw new IllegalStateException();
        }
        new RequestPermesionImp2(activity, requestCode, permision, () -> {
            onGranted.run();
            return Unit.INSTANCE;
        }, ()-> {
            onDenied.run();
            return Unit.INSTANCE;
        });
    }

    /**
     * The result arrives in the Activity's onRequestPermissionsResult under the given requestCode.
     */
    public static void directRequestPermision(Activity activity, int requestCode, String permision) {
        activity.requestPermissions(new String[]{permision}, requestCode);
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in, without placing the call; any
     * exception is swallowed.
     */
    public static void launchCallIntent(Context context, String phone_number, int chooserTitleRes) {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone_number));

            context.startActivity(Intent.createChooser(intent, context.getString(chooserTitleRes)));
        }catch (Exception ignore){

        }
    }
}
