package formatting;

import app.announce.Birthday;

import java.util.List;

/**
 * Formats today's birthdays for the birthday prompt: one line a student, "Name (Class X)".
 */
public class BirthdayListFormatter {

    public String format(List students) {
        StringBuilder list = new StringBuilder();
        for (Object obj : students) {
            Birthday b = (Birthday) obj;
            list.append(b.getName()).append(" (Class ").append(b.getClassName()).append(")\n");
        }
        return list.toString().trim();
    }
}
