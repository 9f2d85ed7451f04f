/*
 * Gathers stateless static helpers for Android screens. They cover network checks, shared-element
 * transitions, a full-screen loading dialog, app restart, keyboard hiding, toasts, snackbars, font
 * spans, runtime permissions, blank-value tests and screen size. Each method works only on its
 * arguments, so call order does not matter. Several of them cast the Context to Activity and need
 * one passed in.
 */
package com.jalnonex.bookdelievery.constant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalnonex.bookdelievery.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Utils {


    /**
     * The body is empty, so every call, including popToast's fallback, has no effect.
     */
    public static void checkLog(String tag, Object msg, Throwable tr) {
    }

    /**
     * Accepts whatever Double.parseDouble accepts. For example, "1e3", "-0.5", "NaN" and
     * "Infinity" all return true, and surrounding spaces are tolerated.
     */
    public static boolean isNumeric(String str) {
        if (str == null)
            return false;
        if (str.trim().isEmpty())
            return false;
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static Bundle startBumpView(Activity activity, View... view) {
        List<Pair<View, String>> pairs = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < view.length; i++) {
                pairs.add(new Pair<>(view[i], view[i].getTransitionName()));
            }
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[pairs.size()]));
        return options.toBundle();
    }

    public static void finishBumpView(Activity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }

    /*Return loader*/
    public static  Dialog getLoader(Context context) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.dialog_basic_transparent);
        dialog.setContentView(R.layout.dialog_loader);
        // Set after the content so the dialog fills the whole screen over its transparent
        // background.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back presses and outside taps cannot close it, so callers must dismiss it themselves.
        dialog.setCancelable(false);
        final AVLoadingIndicatorView loader = dialog.findViewById(R.id.loader);
        // The indicator's animation follows show and dismiss, so the same dialog can be shown
        // again and again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                loader.show();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loader.hide();
            }
        });
        return dialog;
    }

    public static void  restartApp(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // setFlags would then throw.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK with CLEAR_TASK finishes every activity in the task before the launch activity
        // starts, so the app returns to its entry screen.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mStartActivity);
    }

    public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Casts the context to Activity, so a non-Activity context throws ClassCastException. The
        // decor root view is used because its window token is always present.
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);
    }

    public static void closeKeyboard(Context context, Dialog dialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the dialog's own window token, since a dialog has a window separate from its
        // activity's.
        imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);
    }

    public static void popToast(Context context, Object msg) {
        try {
            // Failures while making or showing the toast are caught and handed to checkLog.
            Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Utils.checkLog("popToast", msg.toString(), null);
        }
    }

    public static SpannableString getStyle(Context context, String string, String font_path) {
        SpannableString s = new SpannableString(string);
        // Loads the font from assets on every call; a path that is not found makes createFromAsset
        // throw a RuntimeException.
        final Typeface custom_font = Typeface.createFromAsset(context.getAssets(), font_path);

        // Custom Font Style
        MetricAffectingSpan customFontStyle = new MetricAffectingSpan() {

            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(custom_font);

            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(custom_font);
            }
        };

        // EXCLUSIVE_EXCLUSIVE means text inserted later at either edge does not take the font.
        s.setSpan(customFontStyle, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }


    public static boolean checkPermissions(Context context, String[] permissions) {
        boolean userPermission = true;
        // Stops at the first permission not granted; an empty array returns true.
        for (int i = 0; i < permissions.length; i++) {
            userPermission = (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED);
            if (!userPermission) {
                userPermission = false;
                break;
            }
        }
        return userPermission;
    }

    public static void requestPermissions(Context context, String[] permissions) {
        // Always sends request code USER_PERMISSION and needs an Activity context.
        ActivityCompat.requestPermissions((Activity) context, permissions, Constant.REQUESTS.USER_PERMISSION);
    }

    public static boolean isEmptyInt(int value) {
        // Any value at or below zero counts as empty: -5 and 0 give true, 1 gives false.
        if (value == 0 || value <= 0) {
            return true;
        }
        return false;
    }


    public static boolean isEmptyString(String value) {
        // The exact text null counts as empty, as do blanks. For example, " null " gives true,
        // while "NULL" gives false because the comparison is case-sensitive.
        if (value == null || value.trim().equals("null") || !(value.trim().length() > 0)) {
            return true;
        }
        return false;
    }

    public static String isEmptyValue(String value) {
        // Same test as isEmptyString, but a non-empty value is returned untrimmed, so " abc "
        // stays " abc ".
        if (value == null || value.trim().equals("null") || !(value.trim().length() > 0)) {
            return "";
        }
        return value;
    }

    public static void showSnackBar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }


    public static int getScreenWidth(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getMetrics reports the app's usable display area, which can leave out system bars such
        // as the navigation bar.
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
