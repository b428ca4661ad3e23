package app.announce;

/**
 * Read-only row data for ScheduleAdapter. The constructor takes the serial number first, which
 * differs from the field order.
 */
public class ScheduleItem {
    private String text_days;
    private String text_time;
    private String text_belltype;
    private String text_desc;
    private String text_ringcode;
    private String serial_no;
    private String mode;

    public ScheduleItem(String serial_no, String text_days, String text_time, String text_belltype, String text_desc, String text_ringcode, String mode)
    {
        this.serial_no = serial_no;
        this.text_days = text_days;
        this.text_time = text_time;
        this.text_belltype = text_belltype;
        this.text_desc = text_desc;
        this.text_ringcode = text_ringcode;
        this.mode = mode;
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

    /**
     * The speaker zone (A, B or AB) that a tap on the row plays to.
     */
    public String getMode() {
        return mode;
    }
}
