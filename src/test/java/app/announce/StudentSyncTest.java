/*
 * Robolectric tests of the student cache. loadTodaysBirthdays must keep only well-formed rows
 * whose date of birth matches today's month and day, and BirthdayListFormatter must join them. A
 * download cut off mid-body must leave the cached students file and aiwisdom.json unchanged. Both
 * tests write the cache at the path from StudentSync.cacheFile.
 */
package app.announce;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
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
        // Going ten years back makes the year differ from this year, so only month and day can
        // make a match.
        birthday.add(Calendar.YEAR, -10);
        String today = sdf.format(birthday.getTime());
        // Moving one day on gives a date that is one day off today's month and day, which must not
        // match.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = sdf.format(birthday.getTime());
        try (FileWriter w = new FileWriter(StudentSync.cacheFile(context))) {
            // Row 3 has only four fields and row 4 has an unparsable date; both must be skipped
            // without failing the load. Rows 1 and 5 match and row 2 does not.
            w.write("id,adm,name,class,dob\n"
                    + "1,A1,Asha,5B," + today + "\n"
                    + "2,A2,Ravi,6A," + tomorrow + "\n"
                    + "3,A3,Short,7C\n"
                    + "4,A4,Bad,8D,not-a-date\n"
                    + "5,A5,Meera,9E," + today + "\n");
        }
        List list = StudentSync.loadTodaysBirthdays(context);
        // File order is kept: Asha first, then Meera.
        assertEquals(2, list.size());
        assertEquals("Asha", ((Birthday) list.get(0)).getName());
        assertEquals("9E", ((Birthday) list.get(1)).getClassName());
        // One line per student, and the trim leaves no trailing newline after the last one.
        assertEquals("Asha (Class 5B)\nMeera (Class 9E)",
                new formatting.BirthdayListFormatter().format(list));
    }

    @Test
    public void aDownloadCutShortKeepsTheStudentsAndWisdomSavedBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wisdom = new File(context.getFilesDir(), "aiwisdom.json");
        Files.write(StudentSync.cacheFile(context).toPath(), "id,adm,name,class,dob\n".getBytes());
        Files.write(wisdom.toPath(), "[]".getBytes());
        // Port 0 lets the system pick a free port, which is read back for the URL.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                // Serves exactly two connections, one per download. Each gets a chunked 200 reply
                // with a single 6-byte chunk, "id,adm". The socket then closes without the
                // terminating zero-length chunk, so the body is cut short.
                for (int i = 0; i < 2; i++) try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nid,adm\r\n".getBytes());
                } catch (IOException e) { }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // The IOException from the truncated body is expected and swallowed; only the files
            // left afterwards are checked.
            try { StudentSync.downloadStudents(context, url); } catch (IOException cutShort) { }
            try { WisdomSync.downloadWisdom(context, url); } catch (IOException cutShort) { }
        }
        // The header-only cache and the "[]" file must be byte-for-byte what was written before
        // the downloads.
        assertEquals("id,adm,name,class,dob\n", new String(Files.readAllBytes(StudentSync.cacheFile(context).toPath())));
        assertEquals("[]", new String(Files.readAllBytes(wisdom.toPath())));
    }
}
