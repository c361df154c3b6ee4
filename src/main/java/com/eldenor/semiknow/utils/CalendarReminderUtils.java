/*
 * Writes reminder events into a local calendar owned by the app through the CalendarContract
 * provider. addCalendarEvent finds or creates that calendar (createLocalCalendar, which calls
 * getLocalCalendarId), rejects duplicates via eventExists, then inserts the event followed by a
 * reminder row. deleteCalendarEvent removes one event by id, and queryCalendarEvents lists the ids
 * of all events in the calendar. Each public method returns early, directly or through
 * createLocalCalendar, unless both READ_CALENDAR and WRITE_CALENDAR are granted. The calendar is
 * found by its account name, account type and display name, so creation and lookup must use the
 * same three constants.
 */
package com.eldenor.semiknow.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.core.content.ContextCompat;

public class CalendarReminderUtils {
    // 用于标识日志的 TAG
    private static final String TAG = "CXC_CalendarReminderUtils";
    
    // 用于在系统日历中显示的账户信息
    private static final String CALENDARS_NAME = "zhiban_class_schedule";  // 日历名称
    /**
     * Account name, account type and display name together form the lookup key in
     * getLocalCalendarId. Changing any of them hides an existing calendar from lookup, so a new
     * one would be created.
     */
    private static final String CALENDARS_ACCOUNT_NAME = "zhiban_class_schedule@app";  // 账户名称
    /**
     * A local account type keeps the calendar on the device, with no sync to a server account.
     */
    private static final String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;  // 账户类型
    private static final String CALENDARS_DISPLAY_NAME = "知半课程表";  // 显示名称

    /**
     * 添加日历事件并设置提醒
     */
    public static long addCalendarEvent(Context context, String title, String description, 
                                      long startTime, long endTime, 
                                      int reminderMins, boolean allDay) {
        // 首先尝试创建或获取我们的日历账户
        long calID = createLocalCalendar(context);
        // addCalendarEvent returns -1 for any failure (missing permission, no calendar, failed
        // insert), -2 for a duplicate, and otherwise the new event id. Here -1 covers both missing
        // permissions and failed calendar creation.
        if (calID == -1) {
            return -1;
        }

        // 检查是否已经存在相同的事件
        if (eventExists(context, calID, title, startTime, endTime)) {
            // -2 lets callers tell a duplicate apart from a failure. A duplicate means an exact
            // match on title, start and end within this calendar.
            return -2;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        // The provider requires a time zone when inserting an event, so the device default is
        // used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        
        // 添加提醒
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        
        try {
            Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (newEvent == null) {
                return -1;
            }
            
            // parseId reads the numeric id from the last path segment of the returned URI.
            long eventId = ContentUris.parseId(newEvent);

            // allDay sets the event's ALL_DAY column. A reminder row is always added.
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // The reminder fires this many minutes before DTSTART; for example, 15 alerts a
            // quarter hour before the start.
            reminders.put(CalendarContract.Reminders.MINUTES, reminderMins);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            // A failed reminder insert is only logged. The event stays in place and its id is
            // still returned, so callers cannot tell that the reminder is missing.
            try {
                context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            } catch (Exception e) {
                LogUtils.e(TAG, "Failed to add reminder: " + e.getMessage());
            }

            return eventId;
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to add calendar event: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 创建本地日历账户
     */
    private static long createLocalCalendar(Context context) {
        if (lacksCalendarPermissions(context)) {
            return -1;
        }

        // 首先检查是否已经存在我们的日历账户
        long existingCalendarId = getLocalCalendarId(context);
        if (existingCalendarId != -1) {
            return existingCalendarId;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access level lets this app write events into the calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 
                  CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);

        // The provider accepts new Calendars rows only from a sync adapter, so the URI marks the
        // caller as one and names the account it acts for.
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        try {
            Uri result = context.getContentResolver().insert(calendarUri, values);
            // A null result URI from the provider is reported as -1, the same as an exception.
            return result != null ? ContentUris.parseId(result) : -1;
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to create calendar account: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 删除日历事件
     */
    public static void deleteCalendarEvent(Context context, long eventId) {
        // Returns silently when permissions are missing; the caller receives no sign that nothing
        // was deleted.
        if (lacksCalendarPermissions(context)) {
            return;
        }

        try {
            ContentResolver cr = context.getContentResolver();
            // Builds the events URI with the id appended as its last path segment.
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            
            // rows is 0 when no event has this id.
            int rows = cr.delete(eventUri, null, null);
            LogUtils.d(TAG, "Deleted " + rows + " calendar events");
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to delete calendar event: " + e.getMessage());
        }
    }

    /**
     * 查询所有日历事件
     */
    public static List<Long> queryCalendarEvents(Context context) {
        // Returns null when permissions are missing, the calendar does not exist, the cursor is
        // null or a column is absent. A calendar with no events yields an empty list instead.
        if (lacksCalendarPermissions(context)) {
            return null;
        }

        // 首先检查是否存在我们的日历账户
        long calendarId = getLocalCalendarId(context);
        if (calendarId == -1) {
            return null;
        }

        String[] projection = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND
        };

        // The calendar id is passed as a bound argument rather than concatenated into the
        // selection.
        String selection = CalendarContract.Events.CALENDAR_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(calendarId)};

        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );

        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(CalendarContract.Events._ID);
                int titleIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE);
                int startIndex = cursor.getColumnIndex(CalendarContract.Events.DTSTART);
                int endIndex = cursor.getColumnIndex(CalendarContract.Events.DTEND);

                // If any of the four columns is missing, this block is skipped and the method ends
                // with null.
                if (idIndex != -1 && titleIndex != -1 && startIndex != -1 && endIndex != -1) {
                    List<Long> eventIds = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIndex);
                        String title = cursor.getString(titleIndex);
                        long start = cursor.getLong(startIndex);
                        long end = cursor.getLong(endIndex);
                        eventIds.add(id);
                        // %tc prints the long millisecond values as full date-times. Title and
                        // times are only logged; only the ids are returned.
                        LogUtils.d(TAG, String.format(Locale.getDefault(),
                                "Event #%d: %s (%tc) (%tc)",
                                id, title, start, end));
                    }
                    return eventIds;
                }
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // eventIds.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 检查是否缺少日历权限
     */
    private static boolean lacksCalendarPermissions(Context context) {
        // Both permissions are required: lacking either one counts as lacking permissions.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取本地日历账户ID
     */
    private static long getLocalCalendarId(Context context) {
        // Returns the id of the first matching calendar row. It returns -1 when no row matches,
        // the column is missing or a SecurityException is thrown; other exceptions propagate to
        // the caller.
        String[] projection = new String[]{CalendarContract.Calendars._ID};
        String selection = CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{
            CALENDARS_ACCOUNT_NAME,
            CALENDARS_ACCOUNT_TYPE,
            CALENDARS_DISPLAY_NAME
        };

        // Try-with-resources closes the cursor and accepts a null cursor, which the check below
        // handles.
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                return idIndex != -1 ? cursor.getLong(idIndex) : -1;
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG, "Failed to query calendar account: " + e.getMessage());
        }
        return -1;
    }

    /**
     * 检查事件是否已存在
     */
    private static boolean eventExists(Context context, long calendarId, String title, long startTime, long endTime) {
        // Equality is exact on all four columns, so an event shifted by one millisecond or with a
        // different title is not a duplicate. A failed query is treated as "not existing", so
        // insertion goes ahead.
        String[] projection = new String[]{CalendarContract.Events._ID};
        String selection = CalendarContract.Events.CALENDAR_ID + "=? AND " +
                          CalendarContract.Events.TITLE + "=? AND " +
                          CalendarContract.Events.DTSTART + "=? AND " +
                          CalendarContract.Events.DTEND + "=?";
        String[] selectionArgs = new String[]{
            String.valueOf(calendarId),
            title,
            String.valueOf(startTime),
            String.valueOf(endTime)
        };

        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                projection, selection, selectionArgs, null)) {
            // Any matching row counts as existing.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to query for existing events: " + e.getMessage());
            return false;
        }
    }
}
