/*
 * Holds plain schedule records with package-private fields and built-in defaults, and only
 * Schedule carries logic. Schedule.Update turns the packed Weekdays byte and the duration-style
 * RingAt text into IsActive, a semicolon-separated list of day names, and a numeric hour and
 * minute. It uses GetBit to read each bit and getWeekdayString to name bits 1 to 7. The other
 * three types hold no code and start at 10:00 with empty text.
 */
package com.renveno.roboticbell;

public class RoboticBell {
    public static class Schedule {
        byte Weekdays; // Each bit specifies on/off for Sun..Sat bits 1-7 respectively and bit 0 specifies if this schedule is active [0=Inactive 1=Active]
        String ScheduleNo;
        String RingAt;
        String Description;
        String RingCode;
        boolean IsActive;
        String ActiveWeekdays;

        int RingHour;
        int RingMinute;

        /**
         * Derives IsActive, ActiveWeekdays, RingHour and RingMinute from Weekdays and RingAt. For
         * example, "PT9H30M" becomes "9:30", giving hour 9 and minute 30. "PT10H" becomes "10:",
         * which is padded to "10:00", and "PT9M" becomes "0:9". Rows with an empty ScheduleNo are left
         * unchanged.
         */
        void Update() {
            if ("".equals(this.ScheduleNo))
                return;
            //Make Other Properties Easily Accessible
            this.IsActive = (GetBit(this.Weekdays, (byte) 0) == 1);
            // The reset lets repeated calls rebuild the day list instead of appending to it, and a
            // second call leaves RingAt as it is, since it then holds no PT, H or M.
            this.ActiveWeekdays = "";
            this.RingAt = this.RingAt.replace("PT", "");
            this.RingAt = this.RingAt.replace("H", ":");
            this.RingAt = this.RingAt.replace("M", "");
            if (!this.RingAt.contains(":")) {
                this.RingAt = "0:" + this.RingAt;
            }
            if (this.RingAt.endsWith(":")) {
                this.RingAt = this.RingAt + "00";
            }
            // For example, Weekdays 0x0B (bits 0, 1 and 3) gives IsActive true and ActiveWeekdays
            // SUN;TUE;.
            for (byte i = 1; i < 8; i++) {
                if (GetBit(this.Weekdays, i) == 1) {
                    this.ActiveWeekdays += getWeekdayString(i) + ";";
                }
            }
            String strHour, strMinute;
            // For the PT forms handled above, the padding leaves text on both sides of the colon,
            // so an empty remainder becomes 0:00 and arr has two parts.
            String[] arr = this.RingAt.split(":");
            if (arr.length > 0) {
                strHour = arr[0];
                strMinute = arr[1];

                this.RingHour = Integer.parseInt(strHour);
                this.RingMinute = Integer.parseInt(strMinute);
            }
        }

        public static String getWeekdayString(int theIndex) {
            switch (theIndex) {
                case 1:
                    return "SUN";
                case 2:
                    return "MON";
                case 3:
                    return "TUE";
                case 4:
                    return "WED";
                case 5:
                    return "THU";
                case 6:
                    return "FRI";
                case 7:
                    return "SAT";
                default:
                    return "";
            }
        }

        public static byte GetBit(byte theByte, byte theBitNo) {
            // For bit 7 the mask is (byte)0x80, which is negative, yet the AND still isolates that
            // bit, and any non-zero result maps to 1.
            byte mask = (byte) (1 << theBitNo);
            byte res = (byte) (theByte & mask);
            return (byte) (res == 0 ? 0 : 1);
        }
    }

    public static class SpecialDaySchedule {
        int speday = 0;

        int spemonth = 0;
        int Ringhour = 10;
        int RingMinute = 0;
        String Description = "";
        String FileName = "";
    }

    public static class RegularSchedule {
        int Ringhour = 10;
        int Ringminute = 0;
        String weekday = "";
        String description = "";
        String Filename = "";
        String serialno = "";
    }

    public static class PeriodicSchedule {
        String FromDate = "";
        String ToDate = "";
        String Description = "";
        String FileName = "";
        String Weekdays = "";
        int RingHour = 10;
        int RingMinute = 0;
        int serialno = 0;
    }
}
