package app.announce;

/**
 * A student whose birthday is today, as read from the students cache.
 */
public class Birthday {
    private final String name;
    private final String className;
    private final String dob;

    public Birthday(String name, String className, String dob) {
        this.name = name;
        this.className = className;
        this.dob = dob;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
