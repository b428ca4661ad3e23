/*
 * Robolectric tests of rules kept by plain code. Schedule.Update turns an ISO-8601 duration and a
 * weekday bit mask into ring time, day names and an active flag. The tests also check that the
 * timetable SQL runs, that the marquee keeps cycling after its next message is removed, and that a
 * greeting for a full date takes precedence over one for a month and day. The greeting test edits
 * the private static maps in place and puts back what they held.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoboticBellRulesTest {

    /**
     * A non-empty ScheduleNo is set because the empty-number case is checked separately and only
     * its RingAt is asserted.
     */
    private static RoboticBell.Schedule update(int weekdays, String ringAt) {
        RoboticBell.Schedule s = new RoboticBell.Schedule();
        s.ScheduleNo = "1";
        s.Weekdays = (byte) weekdays;
        s.RingAt = ringAt;
        s.Update();
        return s;
    }

    @Test
    public void scheduleUpdateReadsRingTimeWeekdaysAndActiveBit() {
        // As asserted, bits 0x01 and 0x02 give "SUN;SAT;" and the top bit 0x80 sets IsActive.
        RoboticBell.Schedule s = update(0b1000_0011, "PT9H30M");
        assertEquals(9, s.RingHour);
        assertEquals(30, s.RingMinute);
        assertTrue(s.IsActive);
        assertEquals("SUN;SAT;", s.ActiveWeekdays);

        // 0x04 gives only "MON;", and without the top bit the schedule is inactive; "PT10H" has no
        // minute part, so the minute is 0.
        s = update(0b0000_0100, "PT10H");
        assertEquals(10, s.RingHour);
        assertEquals(0, s.RingMinute);
        assertFalse(s.IsActive);
        assertEquals("MON;", s.ActiveWeekdays);

        RoboticBell.Schedule empty = new RoboticBell.Schedule();
        empty.ScheduleNo = "";
        empty.RingAt = "PT9H";
        empty.Update();
        // With an empty schedule number, RingAt is still left exactly as given.
        assertEquals("PT9H", empty.RingAt);
    }

    @Test
    public void oneDigitMinuteStaysAsItIs() {
        // "PT5H9M" must give minute 9, not a padded or scaled value.
        RoboticBell.Schedule s = update(1, "PT5H9M");
        assertEquals(5, s.RingHour);
        assertEquals(9, s.RingMinute);
    }

    @Test
    public void ringTimeOfMinutesOnlyIsInTheMidnightHour() {
        // With no hour part the hour is 0, so "PT9M" means 00:09.
        RoboticBell.Schedule s = update(1, "PT9M");
        assertEquals(0, s.RingHour);
        assertEquals(9, s.RingMinute);
    }

    @Test
    public void timetableCreateStatementsRun() {
        // create(null) opens a fresh in-memory database; each statement runs on its own, and the
        // test passes if neither throws.
        SQLiteDatabase.create(null).execSQL(Global.CREATE_TIMETABLE);
        SQLiteDatabase.create(null).execSQL(BoardSerialHelper.createTimetableSql);
    }

    @Test
    public void marqueeGoesOnWhenTheNextMessageIsRemoved() {
        // The marquee is a shared singleton, so it is destroyed at the end to keep its timers out
        // of later tests.
        MarqueeManager marquee = MarqueeManager.getInstance();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        marquee.addMessage("first");
        marquee.addMessage("last");
        marquee.setMarqueeTextView(view);
        // the welcome line stays 6.3 s, then FIRST shows and LAST is next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Messages are stored upper-cased, so "LAST" removes what was added as "last".
        marquee.removeMessage("LAST");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With the next message gone, the rotation wraps to the welcome line instead of stopping.
        assertEquals("WELCOME TO YOUR SCHOOL", view.getText().toString());
        marquee.destroy();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HolidayGreetings.Greeting> map(String name) throws Exception {
        // The greeting tables are private static maps, reached by reflection and changed in place.
        Field f = HolidayGreetings.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<String, HolidayGreetings.Greeting>) f.get(null);
    }

    @Test
    public void datedGreetingBeatsFixedOneAndPlainDayHasNone() throws Exception {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added; for example, 5 March gives "yyyy-03-05".
        String full = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Dropping the "yyyy-" prefix leaves the month-and-day key used by the fixed table.
        String monthDay = full.substring(5);
        Map<String, HolidayGreetings.Greeting> fixed = map("dateGreetings");
        Map<String, HolidayGreetings.Greeting> dated = map("yearGreetings");
        // Any real entries for today are taken out so the empty case holds; the finally block puts
        // them back.
        HolidayGreetings.Greeting oldFixed = fixed.remove(monthDay);
        HolidayGreetings.Greeting oldDated = dated.remove(full);
        try {
            assertNull(HolidayGreetings.getTodayGreeting());
            HolidayGreetings.Greeting fixedOne = new HolidayGreetings.Greeting("fixed", "#000000");
            HolidayGreetings.Greeting datedOne = new HolidayGreetings.Greeting("dated", "not a colour");
            fixed.put(monthDay, fixedOne);
            assertEquals("fixed", HolidayGreetings.getTodayGreeting().text);
            dated.put(full, datedOne);
            // Once both tables have an entry for today, the full-date one wins.
            assertEquals("dated", HolidayGreetings.getTodayGreeting().text);
            // A colour string that cannot be parsed falls back to 0xFF0A84FF.
            assertEquals(0xFF0A84FF, HolidayGreetings.getTodayGreeting().getColor());
        } finally {
            // The test entries are removed first, then the saved originals restored, so other
            // tests see the tables unchanged.
            fixed.remove(monthDay);
            dated.remove(full);
            if (oldFixed != null) fixed.put(monthDay, oldFixed);
            if (oldDated != null) dated.put(full, oldDated);
        }
    }
}
