package app.announce;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentSyncTest {

    @Test
    public void todaysBirthdaysComeFromTheCacheMatchingMonthAndDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -10);
        String today = sdf.format(birthday.getTime());
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = sdf.format(birthday.getTime());
        try (FileWriter w = new FileWriter(StudentSync.cacheFile(context))) {
            w.write("id,adm,name,class,dob\n"
                    + "1,A1,Asha,5B," + today + "\n"
                    + "2,A2,Ravi,6A," + tomorrow + "\n"
                    + "3,A3,Short,7C\n"
                    + "4,A4,Bad,8D,not-a-date\n"
                    + "5,A5,Meera,9E," + today + "\n");
        }
        List list = StudentSync.loadTodaysBirthdays(context);
        assertEquals(2, list.size());
        assertEquals("Asha", ((Birthday) list.get(0)).getName());
        assertEquals("9E", ((Birthday) list.get(1)).getClassName());
        assertEquals("Asha (Class 5B)\nMeera (Class 9E)",
                new formatting.BirthdayListFormatter().format(list));
    }
}
