package com.alnedex.common.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.widget.DialogExt;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers shared by every layer, grouped as nested classes.
 */
public class CommonUtility {

    /**
     * Joins the arguments into one string, each as String.valueOf gives it, e.g. ("第", 3, "天")
     * gives "第3天".
     */
    public static String formatString(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString();
    }

    /**
     * Whether this build is the patient app (package com.evdetec.patient and its variants).
     */
    public static boolean isPatientClient(Context context) {
        return context.getPackageName().startsWith("com.evdetec.patient");
    }

    /**
     * Whether this build is the YiDu variant (a package name with ".yidu" in it); its alarms use
     * the "com.evdetec.yidu.action.*" actions.
     */
    public static boolean isYiDuClient(Context context) {
        return context.getPackageName().contains(".yidu");
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers (a view's context may be one).
     */
    static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Debug output, written to the Android log under the app's tag.
     */
    public static class DebugLog {
        private static final String TAG = "alnedex";

        public static void log(Object msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public static void e(Object msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        public static void e(String tag, Object msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Values, numbers, strings and the request parameter maps.
     */
    public static class Utility {

        private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
        private static final Random RANDOM = new Random();

        /**
         * True for null, and for a string that is empty or blank or reads "null" (what org.json
         * gives for a JSON null). Any other object, an empty list included, is not null.
         */
        public static boolean isNull(Object obj) {
            if (obj == null) {
                return true;
            }
            if (obj instanceof CharSequence) {
                String str = obj.toString().trim();
                return str.length() == 0 || "null".equalsIgnoreCase(str);
            }
            return false;
        }

        /** Rounds half up to the given number of decimals, e.g. (2.345, 2) gives 2.35. */
        public static double formatDouble(double value, int scale) {
            return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
        }

        /** Rounds half up to the given number of decimals, e.g. (41.56f, 0) gives 42. */
        public static float formatFloat(float value, int scale) {
            return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
        }

        /** Parses the number and rounds it half up, e.g. ("12.35", 1) gives 12.4. */
        public static float formatStr2Float(String value, int scale) {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).floatValue();
        }

        /** Exactly this many decimals, rounded half up: (3.5, 2) gives "3.50". */
        public static String formatDouble2String(double value, int scale) {
            return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        }

        /** At most two decimals, without trailing zeros: 56.25 gives "56.25", 75.0 gives "75". */
        public static String formatDouble2String(double value) {
            BigDecimal decimal = new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            if (decimal.scale() < 0) {
                decimal = decimal.setScale(0);
            }
            return decimal.toPlainString();
        }

        /** Whether the link is a web address (http or https), rather than an in-app link. */
        public static boolean checkUrl(String url) {
            if (url == null) {
                return false;
            }
            String lower = url.trim().toLowerCase();
            return lower.startsWith("http://") || lower.startsWith("https://");
        }

        /**
         * The address a picture is loaded from: an https picture is fetched over https.
         */
        public static String addImageSSLVerification(Context context, String url) {
            if (url != null && url.regionMatches(true, 0, "https://", 0, 8)) {
                return "https://" + url.substring(8);
            }
            return url;
        }

        /**
         * Wraps an HTML fragment (a goods description) in a page for a WebView: fitted to the
         * screen width, pictures no wider than the screen. The page has one &lt;style&gt; element.
         */
        public static String formatHtmlSource(String source) {
            return formatString("<html><head>",
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">",
                    "<style>img{max-width:100%;height:auto;}</style>",
                    "</head><body>", source == null ? "" : source, "</body></html>");
        }

        /** A random non-negative number, e.g. a notification id that does not replace others. */
        public static int getRandomNum() {
            return RANDOM.nextInt(Integer.MAX_VALUE);
        }

        /** A mainland mobile number: 11 digits starting with 13 to 19. */
        public static boolean isMobile(String mobile) {
            return mobile != null && MOBILE.matcher(mobile.trim()).matches();
        }

        /** The length with every character beyond ASCII (a Chinese character) counted twice. */
        public static int length(String str) {
            int length = 0;
            for (int i = 0; i < str.length(); i++) {
                length += str.charAt(i) > 0x7f ? 2 : 1;
            }
            return length;
        }

        /** Adds every object of the array to the list, in order. */
        public static void putAll(List<JSONObject> list, JSONArray array) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optJSONObject(i));
            }
        }

        /** Parameters of a GET (see NetUtility / Params). */
        public static Params getJSONGetMap() {
            return NetUtility.getJSONGetMap();
        }

        /** Parameters of a POST with a JSON body. */
        public static Params getJSONPostMap() {
            return NetUtility.getJSONPostMap();
        }

        /** Parameters of a PUT with a JSON body. */
        public static Params getJSONPutMap() {
            return NetUtility.getJSONPutMap();
        }

        /** Parameters of a DELETE. */
        public static Params getJSONDeleteMap() {
            return NetUtility.getJSONDeleteMap();
        }

        /** Parameters of a POST sent as form fields. */
        public static Params getPostMap() {
            return NetUtility.getPostMap();
        }

        /** Parameters of a GET whose parameters go in the query as form fields. */
        public static Params getGetMap() {
            return NetUtility.getJSONGetMap().jsonBody(false);
        }

        /** Parameters of a GET whose answer is cached for the owner and handed back first. */
        public static Params getJSONCacheGetMap(Object owner) {
            return NetUtility.getJSONCacheGetMap(owner);
        }

        /** Parameters of an unsigned GET, cached for the owner. */
        public static Params getJSONGetMapWithoutEncrypt(Object owner) {
            return NetUtility.getJSONGetMapWithoutEncrypt(owner);
        }

        /** Sets the path template the request is reported under, e.g. "/doctors/{doctorId}". */
        public static void addReportUrl(Map<String, Object> params, String reportUrl) {
            NetUtility.addReportUrl(params, reportUrl);
        }
    }

    /**
     * Views, screens, keyboard and toasts.
     */
    public static class UIUtility {

        public static void toast(Context context, CharSequence msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        public static void toast(Context context, int resId) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }

        public static void toastLong(Context context, CharSequence msg) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        /** The view's text as a plain string (not trimmed). */
        public static String getText(TextView textView) {
            return textView.getText().toString();
        }

        /** Inflates the layout into root (attached to it) and returns root. */
        public static View inflate(int layoutId, ViewGroup root) {
            return LayoutInflater.from(root.getContext()).inflate(layoutId, root);
        }

        /** Inflates the layout with no parent. */
        public static View inflate(Context context, int layoutId) {
            return LayoutInflater.from(context).inflate(layoutId, null);
        }

        /**
         * Keeps an object on a view (a keyed tag, so that the view's own tag stays free, e.g. for a
         * row's view holder), to read back with getObjFromView, e.g. in a click.
         */
        public static void setObj2View(View view, Object obj) {
            view.setTag(com.alnedex.common.R.id.view_obj, obj);
        }

        public static Object getObjFromView(View view) {
            return view.getTag(com.alnedex.common.R.id.view_obj);
        }

        public static int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public static int getScreenHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        /** The status bar's height in pixels. */
        public static int getBarHeight(Context context) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }

        public static int dip2px(Context context, float dip) {
            return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /** The view's position on the screen: {x, y}. */
        public static int[] getLocation(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location;
        }

        /** The view's position in its parent: {left, top}. */
        public static int[] getLocationAlignParent(View view) {
            return new int[]{view.getLeft(), view.getTop()};
        }

        /** The width of the text drawn at this size in pixels. */
        public static float getTextWidth(String text, float textSize) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            return paint.measureText(text);
        }

        public static boolean isVisible(View view) {
            return view.getVisibility() == View.VISIBLE;
        }

        /** Even rows get the first background, odd rows the second. */
        public static void backgroundAlternate(View view, int position, int evenResId, int oddResId) {
            view.setBackgroundResource(position % 2 == 0 ? evenResId : oddResId);
        }

        /** Draws a line through the text of each view (a struck-out old price). */
        public static void setTextViewStrikeThruTextFlag(TextView... textViews) {
            for (TextView textView : textViews) {
                textView.getPaint().setFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }

        /** Puts the cursor after the last character. */
        public static void setEditTextSection2End(EditText editText) {
            editText.setSelection(editText.getText().length());
        }

        /** Cuts the digits after the decimal point down to the given number, e.g. 12.34 to 12.3. */
        public static void numLimit(Editable editable, int decimals) {
            String str = editable.toString();
            int dot = str.indexOf('.');
            if (dot >= 0 && str.length() - dot - 1 > decimals) {
                editable.delete(dot + decimals + 1, str.length());
            }
        }

        /** Focuses the field and opens the soft keyboard for it once the view is ready. */
        public static void showKeyboard(final View view) {
            view.requestFocus();
            view.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }

        /** A screen without the input (view null) has no keyboard to hide. */
        public static void hideKeyboard(View view) {
            if (view == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        public static void hideKeyboard(Activity activity) {
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            hideKeyboard(view);
        }

        /**
         * Lays the view over the whole screen of the context's activity, entering with the
         * animation. Same as addView(context, view, animResId, false, false).
         */
        public static void addView(Context context, View view, int animResId) {
            addView(context, view, animResId, false, false);
        }

        /**
         * Lays the view over the whole screen of the context's activity, entering with the
         * animation (0: none). With shade the view sits on a dimmed backdrop that takes every
         * touch; with cancelOnTouchOutside a tap on that backdrop removes the view.
         */
        public static void addView(Context context, View view, int animResId, boolean shade, boolean cancelOnTouchOutside) {
            Activity activity = getActivity(context);
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            addView(content, view, animResId, shade, cancelOnTouchOutside);
        }

        /**
         * Adds the view to the given view (a ViewGroup, e.g. a fragment's root), entering with the
         * animation (0: none); shade and cancelOnTouchOutside as above.
         */
        public static void addView(View parent, final View view, int animResId, boolean shade, boolean cancelOnTouchOutside) {
            ViewGroup group = (ViewGroup) parent;
            View added = view;
            if (shade) {
                final FrameLayout backdrop = new ShadeLayout(view.getContext());
                backdrop.setBackgroundColor(0x99000000);
                backdrop.setClickable(true);
                if (cancelOnTouchOutside) {
                    backdrop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeView(v.getContext(), view);
                        }
                    });
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                backdrop.addView(view, params != null
                        ? new FrameLayout.LayoutParams(params.width, params.height, android.view.Gravity.CENTER)
                        : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                added = backdrop;
                group.addView(backdrop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (view.getLayoutParams() != null) {
                group.addView(view);
            } else {
                group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            added.bringToFront();
            if (animResId != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
            }
        }

        /** Takes an added view (or any view) off the screen at once. */
        public static void removeView(Context context, View view) {
            removeView(context, view, 0);
        }

        /** Takes the view off the screen after the leaving animation (0: at once). */
        public static void removeView(Context context, final View view, int animResId) {
            if (animResId == 0) {
                detach(view);
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            detach(view);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }

        private static void detach(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            if (parent instanceof ShadeLayout && parent.getParent() != null) {
                parent.removeView(view);
                ((ViewGroup) parent.getParent()).removeView(parent);
            } else {
                parent.removeView(view);
            }
        }

        /** The dimmed backdrop addView puts under a view; it keeps touches from the screen below. */
        static class ShadeLayout extends FrameLayout {
            ShadeLayout(Context context) {
                super(context);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);
                return true;
            }
        }

        /** Draws the view as it is on screen into a bitmap. */
        public static Bitmap takeScreenShot(Activity activity, View view) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable background = view.getBackground();
            if (background == null) {
                canvas.drawColor(0xffffffff);
            }
            view.draw(canvas);
            return bitmap;
        }

        public static String getApplicationName(Context context) {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        /** Plays the default notification sound. */
        public static void playNotifRing(Context context) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }

        /** The class name of the activity at the top of this app's task, or null if none. */
        @SuppressWarnings("deprecation")
        public static String getTopActivityClassName(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return null;
            }
            return tasks.get(0).topActivity.getClassName();
        }

        /** Whether the activity at the top is of this class. */
        public static boolean isActivityOnTop(Context context, Class<?> activityClass) {
            return activityClass.getName().equals(getTopActivityClassName(context));
        }

        /** Whether this app's process is in the foreground. */
        public static boolean isAppOnForeground(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }

        /** Whether a service of this class is running. */
        @SuppressWarnings("deprecation")
        public static boolean serviceIsRunning(Context context, Class<?> serviceClass) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : services) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Dates and times (joda-time, default time zone).
     */
    public static class CalendarUtility {

        private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

        /** Two digits: 5 gives "05", 12 gives "12". */
        public static String autoPlus0(int value) {
            return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
        }

        public static boolean isToday(long millis) {
            return new LocalDate(millis).equals(LocalDate.now());
        }

        public static boolean isToday(DateTime dateTime) {
            return dateTime.toLocalDate().equals(LocalDate.now(dateTime.getZone()));
        }

        /** Today's midnight in milliseconds (the day key of the step counter's preferences). */
        public static long getToday() {
            return DateTime.now().withTime(0, 0, 0, 0).getMillis();
        }

        /** Now in milliseconds with the milliseconds part cut to 0, as text (last_modify_time). */
        public static String getCurrentWithoutMill() {
            return String.valueOf(System.currentTimeMillis() / 1000 * 1000);
        }

        /** A part of now as "yyyy-MM-dd HH:mm:ss": (11, 16) gives "HH:mm". */
        public static String getCurrentDate(int start, int end) {
            return DateTime.now().toString("yyyy-MM-dd HH:mm:ss").substring(start, end);
        }

        /** Milliseconds of a "yyyy-MM-dd HH:mm" time (one-digit fields are accepted). */
        public static long getLongTimeMillis(String dateTime) {
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").parseMillis(dateTime.trim());
        }

        /** Milliseconds of the text read with the pattern, e.g. ("1990-05-01", "yyyy-MM-dd"). */
        public static long getLongMillis(String date, String pattern) {
            return DateTimeFormat.forPattern(pattern).parseMillis(date.trim());
        }

        /** Midnight of a "yyyy-MM-dd" (or "yyyy-M-d") day in milliseconds. */
        public static long formatDate2Millis(String date) {
            return DateTimeFormat.forPattern("yyyy-MM-dd").parseMillis(date.trim());
        }

        public static String toFormat(long millis, String pattern) {
            return new DateTime(millis).toString(pattern);
        }

        /** Full years from the birth day to today. */
        public static int getAge(long birthMillis) {
            return Years.yearsBetween(new LocalDate(birthMillis), LocalDate.now()).getYears();
        }

        /** Which day since the given time today is: 1 on that day, 2 on the next. */
        public static int getDay(long startMillis) {
            return Days.daysBetween(new LocalDate(startMillis), LocalDate.now()).getDays() + 1;
        }

        /** The time from the date to today in years and months: "2年3个月", or "5个月" under a year. */
        public static String getCurrentYearAndMonthByBirthDate(long millis) {
            Period period = new Period(new LocalDate(millis), LocalDate.now(), PeriodType.yearMonthDay());
            if (period.getYears() > 0) {
                return formatString(period.getYears(), "年", period.getMonths(), "个月");
            }
            return formatString(period.getMonths(), "个月");
        }

        /**
         * How long ago the time was: "刚刚" under a minute, then "N分钟前", "N小时前", "N天前" up to 30
         * days, and the date ("yy年M月d日") beyond.
         */
        public static String getTimeDiff(long millis) {
            long diff = System.currentTimeMillis() - millis;
            long minutes = diff / 60000L;
            if (minutes < 1) {
                return "刚刚";
            }
            if (minutes < 60) {
                return formatString(minutes, "分钟前");
            }
            long hours = minutes / 60;
            if (hours < 24) {
                return formatString(hours, "小时前");
            }
            long days = hours / 24;
            if (days <= 30) {
                return formatString(days, "天前");
            }
            return new DateTime(millis).toString("yy年M月d日");
        }

        /** The name of a joda day of the week: 1 (Monday) gives "周一", 7 gives "周日". */
        public static String getWeek(int dayOfWeek) {
            return WEEK_NAMES[dayOfWeek - 1];
        }

        /** The row of the day in its month's calendar, weeks running Sunday to Saturday, from 1. */
        public static int getWeekOfMonth(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.setMinimalDaysInFirstWeek(1);
            calendar.setTime(date);
            return calendar.get(Calendar.WEEK_OF_MONTH);
        }

        /**
         * Whether more than timeout ms have passed since the time stored under the preference key
         * (defaultValue when none is stored).
         */
        public static boolean checkTimeout(Context context, String key, long timeout, long defaultValue) {
            long last = SharedPreferencesUtility.getLong(context, key, defaultValue);
            return System.currentTimeMillis() - last > timeout;
        }
    }

    /**
     * The app's settings: the default preferences, or a named preferences file where one is given.
     */
    public static class SharedPreferencesUtility {

        public static SharedPreferences getSharedPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        private static SharedPreferences getSharedPreferences(Context context, String fileName) {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        /** Stores a String, Integer, Long, Boolean or Float (any other value as its text). */
        public static void put(Context context, String key, Object value) {
            put(getSharedPreferences(context), key, value);
        }

        public static void put(Context context, String fileName, String key, Object value) {
            put(getSharedPreferences(context, fileName), key, value);
        }

        private static void put(SharedPreferences preferences, String key, Object value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else {
                editor.putString(key, value == null ? null : value.toString());
            }
            editor.apply();
        }

        public static String getString(Context context, String key, String defValue) {
            return getSharedPreferences(context).getString(key, defValue);
        }

        public static String getString(Context context, String fileName, String key, String defValue) {
            return getSharedPreferences(context, fileName).getString(key, defValue);
        }

        public static int getInt(Context context, String key, int defValue) {
            return getSharedPreferences(context).getInt(key, defValue);
        }

        public static long getLong(Context context, String key, long defValue) {
            return getSharedPreferences(context).getLong(key, defValue);
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            return getSharedPreferences(context).getBoolean(key, defValue);
        }

        public static boolean contains(Context context, String key) {
            return getSharedPreferences(context).contains(key);
        }

        public static void remove(Context context, String key) {
            getSharedPreferences(context).edit().remove(key).apply();
        }

        /** Empties the named preferences file. */
        public static void clear(Context context, String fileName) {
            getSharedPreferences(context, fileName).edit().clear().apply();
        }
    }

    /**
     * The app's folders on external storage (under "alnedex/"), created when asked for.
     */
    public static class FileUtility {

        private static File getDir(String name) {
            File dir = new File(new File(Environment.getExternalStorageDirectory(), "alnedex"), name);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        /** The spreadsheet a data export is written to, one per day: document/yyyy-MM-dd.xls. */
        public static String getDateDocumentPath() {
            return new File(getDir("document"), DateTime.now().toString("yyyy-MM-dd") + ".xls").getAbsolutePath();
        }

        /** The folder of downloaded documents (PDFs). */
        public static File getTempDocument() {
            return getDir("temp");
        }

        /** A new picture file path with a random name: image/&lt;uuid&gt;.jpg. */
        public static String getUUIDImgPath() {
            return new File(getDir("image"), UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
        }

        /** The folder of downloaded voice clips, ending with "/". */
        public static String getVoiceDirPath() {
            return getDir("voice").getAbsolutePath() + File.separator;
        }

        /** The folder a voice clip downloads into, ending with "/". */
        public static String getVoiceTempDirPath() {
            return getDir("voice_temp").getAbsolutePath() + File.separator;
        }

        /** The file name of a path or URL: what follows the last "/". */
        public static String getFileNameString(String url) {
            return url.substring(url.lastIndexOf('/') + 1);
        }
    }

    /**
     * Showing, hiding and playing view animations.
     */
    public static class AnimationUtility {

        /** Makes the view visible with the entering animation. */
        public static void show(View view, int animResId) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
        }

        /** Plays the leaving animation, then hides the view (GONE). */
        public static void hide(final View view, int animResId) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }

        /** Runs the animation on the view (e.g. an endless rotation). */
        public static void play(View view, int animResId) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
        }

        /** Starts the frame animation the view shows (its image, else its background). */
        public static void playAnimation(View view) {
            AnimationDrawable drawable = getAnimationDrawable(view);
            if (drawable != null) {
                drawable.stop();
                drawable.start();
            }
        }

        /** Stops the view's frame animation and shows its first frame. */
        public static void stopAnimation(View view) {
            AnimationDrawable drawable = getAnimationDrawable(view);
            if (drawable != null) {
                drawable.stop();
                drawable.selectDrawable(0);
            }
        }

        private static AnimationDrawable getAnimationDrawable(View view) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof AnimationDrawable) {
                return (AnimationDrawable) ((ImageView) view).getDrawable();
            }
            if (view.getBackground() instanceof AnimationDrawable) {
                return (AnimationDrawable) view.getBackground();
            }
            return null;
        }
    }

    /**
     * JSON to objects and back (gson).
     */
    public static class JSONObjectUtility {

        public static final Gson GSON = new Gson();

        /** The object of this class the JSON object describes; null for a null object. */
        public static <T> T convertJSONObject2Obj(JSONObject jsonObject, Class<T> cls) {
            if (jsonObject == null) {
                return null;
            }
            return GSON.fromJson(jsonObject.toString(), cls);
        }

        /** The object of this class the JSON text describes; null for null or empty text. */
        public static <T> T convertJSONObject2Obj(String json, Class<T> cls) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON.fromJson(json, cls);
        }

        /** One object of this class per element, in order; an empty list for a null array. */
        public static <T> ArrayList<T> convertJSONArray2Array(JSONArray jsonArray, Class<T> cls) {
            ArrayList<T> list = new ArrayList<>();
            if (jsonArray == null) {
                return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Object item = jsonArray.opt(i);
                list.add(item == null || item == JSONObject.NULL ? null : GSON.fromJson(item.toString(), cls));
            }
            return list;
        }

        /**
         * Like convertJSONArray2Array, but each object is made with its no-argument constructor
         * and only the fields named like a key of the element (in the class or its superclasses)
         * are set, from numbers, strings and booleans; other fields keep their initial values.
         */
        public static <T> ArrayList<T> convertJSONArray2ArrayReflect(JSONArray jsonArray, Class<T> cls) {
            ArrayList<T> list = new ArrayList<>();
            if (jsonArray == null) {
                return list;
            }
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    T obj = cls.newInstance();
                    if (item != null) {
                        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                            for (Field field : c.getDeclaredFields()) {
                                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                                        || !item.has(field.getName()) || item.isNull(field.getName())) {
                                    continue;
                                }
                                field.setAccessible(true);
                                setField(obj, field, item.get(field.getName()));
                            }
                        }
                    }
                    list.add(obj);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot make " + cls.getName() + " from " + jsonArray, e);
            }
            return list;
        }

        private static void setField(Object obj, Field field, Object value) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(obj, value.toString());
            } else if (type == int.class || type == Integer.class) {
                field.set(obj, toNumber(value).intValue());
            } else if (type == long.class || type == Long.class) {
                field.set(obj, toNumber(value).longValue());
            } else if (type == double.class || type == Double.class) {
                field.set(obj, toNumber(value).doubleValue());
            } else if (type == float.class || type == Float.class) {
                field.set(obj, toNumber(value).floatValue());
            } else if (type == short.class || type == Short.class) {
                field.set(obj, toNumber(value).shortValue());
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(obj, value instanceof Boolean ? value : Boolean.parseBoolean(value.toString()));
            } else {
                field.set(obj, GSON.fromJson(value.toString(), field.getGenericType()));
            }
        }

        private static Number toNumber(Object value) {
            if (value instanceof Number) {
                return (Number) value;
            }
            return new BigDecimal(value.toString().trim());
        }
    }

    /**
     * Picture addresses and files.
     */
    public static class ImageUtility {

        /**
         * The address to load a picture from: a local path becomes a file:// URI, a
         * protocol-relative address ("//host/a.jpg") gets http:, anything else is kept; null gives "".
         */
        public static String formatUrl(String url) {
            if (url == null) {
                return "";
            }
            String trimmed = url.trim();
            if (trimmed.startsWith("//")) {
                return "http:" + trimmed;
            }
            if (trimmed.startsWith("/")) {
                return "file://" + trimmed;
            }
            return trimmed;
        }

        /** Writes the bitmap as a JPEG to the path (folders made as needed) and returns the file. */
        public static File storeImage(String path, Bitmap bitmap) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (IOException e) {
                DebugLog.e("ImageUtility", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return file;
        }
    }

    /**
     * Picture operations.
     */
    public static class BitmapOperateUtility {

        /** A grey copy of the bitmap (a goods picture that can't be bought). */
        public static Bitmap convertToBlackWhite(Bitmap bitmap) {
            Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grey);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return grey;
        }
    }

    /**
     * The app's dialogs (DialogExt), shown at once.
     */
    public static class DialogUtility {

        /** A message with an OK button only. */
        public static DialogExt tip(Context context, CharSequence message) {
            DialogExt dialog = new DialogExt(context, null, message);
            dialog.hideCancelBtn();
            dialog.show();
            return dialog;
        }

        /** A question with OK and cancel; what OK does is set with setOnClickListener. */
        public static DialogExt confirm(Context context, CharSequence message) {
            return confirm(context, null, message);
        }

        /** A question with a title, OK and cancel. */
        public static DialogExt confirm(Context context, CharSequence title, CharSequence message) {
            DialogExt dialog = new DialogExt(context, title, message);
            dialog.show();
            return dialog;
        }
    }

    /**
     * About this device.
     */
    public static class DeviceInfoUtility {

        private static final String PREFKEY_DEVICE_ID = "PREFKEY_DEVICE_ID";

        /**
         * This device's id: the Android id, or where the system has none, a random id made once and
         * kept in the preferences.
         */
        public static String getDeviceId(Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            String deviceId = SharedPreferencesUtility.getString(context, PREFKEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtility.put(context, PREFKEY_DEVICE_ID, deviceId);
            }
            return deviceId;
        }

        /** Whether the device has a step counter sensor (Android 4.4 and up). */
        public static boolean isCanUseStepSensor(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return false;
            }
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
        }

        /** Whether external storage is mounted and writable. */
        public static boolean isMountSdcard() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }

    /**
     * Vibration.
     */
    public static class DeviceControllerUtility {

        @SuppressWarnings("deprecation")
        public static void vibrate(Context context, long millis) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(millis);
            }
        }
    }

    /**
     * The network the device is on.
     */
    public static class NetTypeUtility {

        /** The connected network's type name ("WIFI", "MOBILE" ...), or null with no network. */
        @SuppressWarnings("deprecation")
        public static String getNetType(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return null;
            }
            return info.getTypeName();
        }

        /** Whether the connected network is Wi-Fi. */
        @SuppressWarnings("deprecation")
        public static boolean isHasWiFi(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /**
     * Mainland China resident identity card numbers.
     */
    public static class IDCARD {

        private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

        /**
         * Whether the number is a valid card number: 18 characters (17 digits and the check
         * character, a digit or X) or the old 15 digits, holding a real birth date not in the
         * future; for 18 characters the check character must match.
         */
        public static boolean cardValidate(String idCard) {
            if (idCard == null) {
                return false;
            }
            String id = idCard.trim().toUpperCase();
            String birth;
            if (id.matches("\\d{17}[0-9X]")) {
                birth = id.substring(6, 14);
            } else if (id.matches("\\d{15}")) {
                birth = "19" + id.substring(6, 12);
            } else {
                return false;
            }
            try {
                LocalDate date = DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(birth);
                if (date.isAfter(LocalDate.now()) || date.getYear() < 1900) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
            if (id.length() == 15) {
                return true;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            return id.charAt(17) == CHECK_CODES[sum % 11];
        }
    }
}
