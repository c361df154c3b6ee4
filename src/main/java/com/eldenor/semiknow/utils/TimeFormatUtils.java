/*
 * Formats and parses timestamps for display through one lazily created singleton. It owns
 * thread-local SimpleDateFormat objects, so each thread gets its own copy of the mutable
 * formatter. Display methods set caller-supplied Calendars to now and to the given moment, then
 * compare YEAR and DAY_OF_YEAR to pick a pattern: time only for today, a yesterday label, month
 * and day within the current year, or the full date otherwise. String inputs are parsed with the
 * yyyy-MM-dd HH:mm:ss pattern; the display methods return the input when parsing fails, and the
 * timeStamp methods return the current time. All patterns use the device's default locale and time
 * zone.
 */
package com.eldenor.semiknow.utils;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * TimeFormatUtils
 *
 * 时间格式转换工具类
 *
 */
public class TimeFormatUtils {

    private static final String TAG = "CXC_TimeFormatUtils";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TimeFormatUtils instance;

    /**
     * 排序时间格式
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatImSort = new ThreadLocal<SimpleDateFormat>() {
        // initialValue runs once per thread, on that thread's first get, so formatters are never
        // shared between threads.
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    /**
     * Date-only parser used by timeStamp2; a parsed value lands on local midnight at the start of
     * that day.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatImSort2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    /**
     * 当天时间格式
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatHM = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    };

    /**
     * 当年的不同天时间格式
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatMD = new ThreadLocal<SimpleDateFormat>(){
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("M月d日", Locale.getDefault());
        }
    };
    private final ThreadLocal<SimpleDateFormat> dateFormatMD2 = new ThreadLocal<SimpleDateFormat>(){
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        }
    };

    /**
     * 不同年的时间格式
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatYMD = new ThreadLocal<SimpleDateFormat>(){
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        }
    };

    private final ThreadLocal<SimpleDateFormat> dateFormatYMD2 = new ThreadLocal<SimpleDateFormat>(){
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy年M月d日  HH:mm", Locale.getDefault());
        }
    };

    /**
     * Read only by getTodayInfo.
     */
    private final ThreadLocal<SimpleDateFormat> dateTodayFormatYMD = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };


    private TimeFormatUtils() {
    }

    public static TimeFormatUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (TimeFormatUtils.class) {
                if (null == instance) {
                    instance = new TimeFormatUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前时间戳
     */
    public String getSort() {
        // Fixed-width, zero-padded fields mean strings in this pattern sort lexically in time
        // order.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat formatter = dateFormatImSort.get();
        if (null != formatter) {
            return formatter.format(timestamp);
        }
        return null;
    }

    /**
     * 获取对应格式的时间
     *
     * @param cs    时间Calendar
     * @param ct    当前时间Calendar
     */
    public String getTimeStateNew(Calendar cs, Calendar ct, long time) {
        // Both passed Calendars are overwritten, ct with now and cs with time, so callers must not
        // rely on their previous values.
        ct.setTimeInMillis(System.currentTimeMillis());
        int currYear = ct.get(Calendar.YEAR);
        int currDay = ct.get(Calendar.DAY_OF_YEAR);

        cs.setTimeInMillis(time);
        int sendDay = cs.get(Calendar.DAY_OF_YEAR);
        int sendYear = cs.get(Calendar.YEAR);

        // Day numbers come from each Calendar separately, so both should use the same time zone or
        // the same-day test can misfire.
        if (sendYear == currYear && sendDay == currDay) {
            SimpleDateFormat formatter = dateFormatHM.get();
            return null != formatter ? formatter.format(time) : "格式错误";
        }

        // Cloning leaves cs untouched. Adding one day and comparing with today detects yesterday
        // across a year boundary: a time on the last day of a year rolls to YEAR+1 with
        // DAY_OF_YEAR 1, which matches a current date of January 1.
        Calendar yesterdayCal = (Calendar) cs.clone();
        yesterdayCal.add(Calendar.DAY_OF_YEAR, 1);
        if (yesterdayCal.get(Calendar.YEAR) == currYear && yesterdayCal.get(Calendar.DAY_OF_YEAR) == currDay) {
            //昨日
            return "昨天";
        } else if (sendYear == currYear) {
            //当年
            SimpleDateFormat formatter = dateFormatMD.get();
            // Any other day of the current year, earlier or later, shows month and day with no
            // year or time.
            return null != formatter ? formatter.format(time) : "格式错误";
        } else {
            //非当年
            SimpleDateFormat formatter = dateFormatYMD.get();
            // Any other year, past or future, shows the full date without time.
            return null != formatter ? formatter.format(time) : "格式错误";
        }
    }

    /**
     * Variant of the String overload that adds the time of day to every result other than today's:
     * the yesterday label followed by HH:mm, or month-day and full-date patterns that include
     * HH:mm. time must not be null, since only ParseException is caught.
     */
    public String getTimeStateNew2(Calendar cs, Calendar ct, String time) {
        SimpleDateFormat formatter = dateFormatImSort.get();
        if (null != formatter) {
            try {
                // parse reads from the start of the string and ignores trailing text, so a value
                // with extra characters after the seconds field still parses.
                Date d1 = formatter.parse(time);
                if (null != d1) {
                    ct.setTimeInMillis(System.currentTimeMillis());
                    int currYear = ct.get(Calendar.YEAR);
                    int currDay = ct.get(Calendar.DAY_OF_YEAR);
                    long t = d1.getTime();
                    cs.setTimeInMillis(t);
                    int sendDay = cs.get(Calendar.DAY_OF_YEAR);
                    int sendYear = cs.get(Calendar.YEAR);

                    if (sendYear == currYear && sendDay == currDay) {
                        SimpleDateFormat formatter1 = dateFormatHM.get();
                        if (null != formatter1) {
                            return formatter1.format(t);
                        }
                    } else {
                        Calendar yesterdayCal = (Calendar) cs.clone();
                        yesterdayCal.add(Calendar.DAY_OF_YEAR, 1);
                        if (yesterdayCal.get(Calendar.YEAR) == currYear && yesterdayCal.get(Calendar.DAY_OF_YEAR) == currDay) {
                            //昨日
                            SimpleDateFormat formatter1 = dateFormatHM.get();
                            if (null != formatter1) {
                                // Label and time are joined with no separator.
                                return "昨天" + formatter1.format(t);
                            }
                        } else if (sendYear == currYear) {
                            SimpleDateFormat formatter1 = dateFormatMD2.get();
                            if (null != formatter1) {
                                return formatter1.format(t);
                            }
                        } else {
                            SimpleDateFormat formatter1 = dateFormatYMD2.get();
                            if (null != formatter1) {
                                return formatter1.format(t);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                // Unparseable input is logged and falls through to return the original string.
                LogUtils.e(TAG, "ParseException: " + e.getMessage());
            }
        }
        // Also reached if a thread-local formatter is null, so a non-null input always yields a
        // non-null result.
        return time;
    }

    public String getTodayInfo() {
        SimpleDateFormat format = dateTodayFormatYMD.get();
        // Today's date in the device time zone as yyyy-MM-dd.
        return null != format ? format.format(new Date()) : null;
    }

    public long timeStamp(String time) {
        SimpleDateFormat format = dateFormatImSort.get();
        try {
            // TextUtils.isEmpty accepts null, so null and empty input skip parsing and reach the
            // fallback.
            if (!TextUtils.isEmpty(time) && null != format) {
                Date date = format.parse(time);
                return null != date ? date.getTime() : System.currentTimeMillis();
            }
        } catch (ParseException e) {
            LogUtils.e(TAG, "ParseException: " + e.getMessage());
        }
        // Empty, null or unparseable input falls back to the current time, so such input cannot be
        // told apart from a valid timestamp of now.
        return System.currentTimeMillis();
    }

    public long timeStamp2(String time) {
        SimpleDateFormat format = dateFormatImSort2.get();
        try {
            if (!TextUtils.isEmpty(time) && null != format) {
                Date date = format.parse(time);
                return null != date ? date.getTime() : System.currentTimeMillis();
            }
        } catch (ParseException e) {
            LogUtils.e(TAG, "ParseException: " + e.getMessage());
        }
        return System.currentTimeMillis();
    }

    /**
     * 获取对应格式的时间
     *
     * @param cs    时间Calendar
     * @param ct    当前时间Calendar
     */
    public String getTimeStateNew(Calendar cs, Calendar ct, String time) {
        // Parses time with the sort pattern, then applies the same day rules as the long overload;
        // a null formatter or failed parse returns the input string instead of the fixed error
        // text.
        SimpleDateFormat formatter = dateFormatImSort.get();
        if (null != formatter) {
            try {
                Date d1 = formatter.parse(time);
                if (null != d1) {
                    ct.setTimeInMillis(System.currentTimeMillis());
                    int currYear = ct.get(Calendar.YEAR);
                    int currDay = ct.get(Calendar.DAY_OF_YEAR);

                    long t = d1.getTime();
                    cs.setTimeInMillis(t);
                    int sendDay = cs.get(Calendar.DAY_OF_YEAR);
                    int sendYear = cs.get(Calendar.YEAR);

                    if (sendYear == currYear && sendDay == currDay) {
                        SimpleDateFormat formatter1 = dateFormatHM.get();
                        if (null != formatter1) {
                            return formatter1.format(t);
                        }
                    } else {
                        Calendar yesterdayCal = (Calendar) cs.clone();
                        yesterdayCal.add(Calendar.DAY_OF_YEAR, 1);
                        if (yesterdayCal.get(Calendar.YEAR) == currYear && yesterdayCal.get(Calendar.DAY_OF_YEAR) == currDay) {
                            //昨日
                            return "昨天";
                        } else if (sendYear == currYear) {
                            //当年
                            SimpleDateFormat formatter1 = dateFormatMD.get();
                            if (null != formatter1) {
                                return formatter1.format(t);
                            }
                        } else {
                            //非当年
                            SimpleDateFormat formatter1 = dateFormatYMD.get();
                            if (null != formatter1) {
                                return formatter1.format(t);
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                LogUtils.e(TAG, "ParseException: " + e.getMessage());
            }
        }
        return time;

    }
}
