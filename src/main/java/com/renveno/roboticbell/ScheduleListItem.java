package com.renveno.roboticbell;

/**
 * Read-only row data for ScheduleItemAdapter. The constructor takes the serial number first, which
 * differs from the field order.
 */
public class ScheduleListItem {
    private String text_days;
    private String text_time;
    private String text_belltype;
    private String text_desc;
    private String text_ringcode;
    private String serial_no;

    public ScheduleListItem(String serial_no, String text_days, String text_time, String text_belltype, String text_desc, String text_ringcode)
    {
        this.serial_no = serial_no;
        this.text_days = text_days;
        this.text_time = text_time;
        this.text_belltype = text_belltype;
        this.text_desc = text_desc;
        this.text_ringcode = text_ringcode;
    }

    public String getText_days() {
        return text_days;
    }

    public String getText_time() {
        return text_time;
    }

    public String getText_belltype() {
        return text_belltype;
    }

    public String getText_desc() {
        return text_desc;
    }

    public String getText_ringcode() {
        return text_ringcode;
    }

    public String getSerial_no() {
        return serial_no;
    }
}
