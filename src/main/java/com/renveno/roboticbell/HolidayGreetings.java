/*
 * Looks up a greeting text and accent color for the current device date. Two static tables are
 * filled once when the class loads: one keyed by month-day for holidays on the same date every
 * year, and one keyed by full year-month-day for holidays whose date moves. getTodayGreeting
 * checks the full-date table first, so a year-specific entry wins over a month-day entry for the
 * same day. It returns null when neither table has the date.
 */
package com.renveno.roboticbell;

import android.graphics.Color;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class HolidayGreetings {

    // ===== GREETING MODEL =====
    public static class Greeting {
        public final String text;
        public final String colorHex;

        Greeting(String text, String colorHex) {
            this.text = text;
            this.colorHex = colorHex;
        }

        public int getColor() {
            try {
                // When parsing throws, for example on a malformed string such as "#12", a fixed
                // blue is returned instead, so callers always get a usable color.
                return Color.parseColor(colorHex);
            } catch (Exception e) {
                return Color.parseColor("#0A84FF"); // fallback
            }
        }
    }

    // ===== FIXED DATE GREETINGS (MM-dd) =====
    private static final Map<String, Greeting> dateGreetings = new HashMap<>();

    // ===== FLOATING DATE HOLIDAYS (yyyy-MM-dd) =====
    private static final Map<String, Greeting> yearGreetings = new HashMap<>();

    static {

        // -------- FIXED HOLIDAYS --------
        dateGreetings.put("01-01", new Greeting("🎉 Happy New Year", "#FF9F0A"));
        dateGreetings.put("01-14", new Greeting("🪁 Happy Makar Sankranti / Pongal", "#FF9F0A"));
        dateGreetings.put("01-26", new Greeting("🇮🇳 Happy Republic Day", "#138808"));
        dateGreetings.put("05-01", new Greeting("🌸 Happy May Day", "#32D74B"));
        dateGreetings.put("08-15", new Greeting("🇮🇳 Happy Independence Day", "#FF9933"));
        dateGreetings.put("09-05", new Greeting("🎓 Happy Teachers' Day", "#0A84FF"));
        dateGreetings.put("10-02", new Greeting("🕊️ Gandhi Jayanti", "#138808"));
        dateGreetings.put("11-14", new Greeting("🧒 Happy Children's Day", "#BF5AF2"));
        dateGreetings.put("12-25", new Greeting("🎄 Merry Christmas", "#FF453A"));

        // -------- FLOATING DATES --------

        // 2026
        yearGreetings.put("2026-03-04", new Greeting("🎨 Happy Holi", "#FF2D55"));
        yearGreetings.put("2026-11-08", new Greeting("🪔 Happy Diwali", "#FF9F0A"));

        // 2027
        yearGreetings.put("2027-03-22", new Greeting("🎨 Happy Holi", "#FF2D55"));
        yearGreetings.put("2027-10-29", new Greeting("🪔 Happy Diwali", "#FF9F0A"));
    }

    // ===== PUBLIC ACCESS METHOD =====
    public static Greeting getTodayGreeting() {

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here to match the
        // table keys.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Floating date match
        String fullDate = String.format("%04d-%02d-%02d", year, month, day);

        // Keys are zero-padded: 4 March 2026 gives "2026-03-04", which matches the Holi entry
        // above.
        if (yearGreetings.containsKey(fullDate)) {
            return yearGreetings.get(fullDate);
        }

        // Fixed date match
        String monthDay = String.format("%02d-%02d", month, day);

        // Yields null when no fixed holiday falls on this month-day, so callers must handle a
        // missing greeting.
        return dateGreetings.get(monthDay);
    }
}
