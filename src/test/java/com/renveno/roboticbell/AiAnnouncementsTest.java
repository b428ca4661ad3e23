/*
 * Tests the AI-made announcements against a fresh AppUnderTest per test, which points the app at
 * its own cloud and broker servers and answers the speech engine. Each test lays schedule entries
 * as folders under rb_regular/REGULAR in the files folder and starts MainActivity. It then steps
 * the looper until a WAV, its JSON script log, a toast or a ticker line appears. Some tests reach
 * private members (synthesizeSpeech, splitIntoChunks, tts, the ticker's messages) through
 * ReflectionHelpers, so renaming those members breaks these tests only at run time. The key and
 * schedule saved in setUp hold for every test unless one overwrites them.
 */
package com.renveno.roboticbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AiAnnouncementsTest {

    /**
     * Built anew in setUp and stopped in tearDown, so each test has its own servers and list of
     * played clips.
     */
    private AppUnderTest host;

    @Before
    public void setUp() throws Exception {
        host = new AppUnderTest();
        // The key is carried in the query of each AI request; the first test checks that it
        // follows "key=" in both URLs tried.
        BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, "stub-ai-key-demo01", host.app);
        // Names the schedule whose folder, rb_regular/REGULAR, entryFile writes into.
        BoardSerialHelper.saveSetting("CURRENT_SCHEDULE", "REGULAR", host.app);
        // Read relative to the working directory, so tests must run from the project root; the
        // copy gives WisdomSync.nextWisdomTip its topics, as the wisdom-tip test shows.
        host.write("aiwisdom.json", new String(Files.readAllBytes(new File("stubs/data/wisdom.json").toPath()), "UTF-8"));
    }

    @After
    public void tearDown() {
        // Ends a clip still playing, then both servers, so the next test's playback and ports
        // start clear.
        host.stop();
    }

    /** A schedule entry of today at hour:minute holding the given file. */
    private File entryFile(int hour, int minute, String name, String text) throws Exception {
        // %02d pads both numbers, so hour 7 and minute 5 give the folder
        // "05,0705,SMTWTFS,Assembly,AB"; host.write makes the parent folders.
        return host.write(String.format("rb_regular/REGULAR/05,%02d%02d,SMTWTFS,Assembly,AB/%s", hour, minute, name), text);
    }

    /**
     * Formats the date offset days from now; Locale.US keeps month names, as in the "yyyyMMMdd"
     * pattern, the same whatever the default locale is.
     */
    private static String day(int offset, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    @Test
    public void minuteTickWritesTheScriptSpeaksItIntoOneWavAndTheListMarksThePartDone() throws Exception {
        // Six hours on from the current hour, wrapped past midnight by % 24: at 20 h this gives 2.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        File part = entryFile(hour, 0, "01 talk.ai", "{\"topic\":\"proverb of the day\",\"language\":\"en\"}");
        // Yesterday's prepared WAV, named with the _TMPTODEL_ tag and yesterday's date; the app
        // must delete it, as asserted below.
        File yesterdays = entryFile(hour, 0, "01 talk_TMPTODEL_" + day(-1, "yyyyMMMdd") + ".wav", "old");
        // the saved URL list: the first address is gone, the next one answers
        BoardSerialHelper.saveSetting("gemini_api_url", host.cloud.getBaseUrl() + "retired:generateContent?key=\n" + host.cloud.geminiUrl(), host.app);
        host.startMain();

        // buildTempName gives the path the app writes the prepared WAV to; its JSON script log
        // sits beside it with .txt in place of .wav.
        File wav = new File(PaScriptGenerator.buildTempName(part.getAbsolutePath(), ".wav"));
        // await steps the looper 50 ms at a time and answers the speech engine, failing after 60
        // s.
        host.await("the script's WAV", wav::exists);
        assertFalse(yesterdays.exists());
        assertTrue(host.cloud.requests().toString().contains("POST /retired:generateContent?key=stub-ai-key-demo01"));
        assertTrue(host.cloud.requests().toString().contains("gemini-3.5-flash-lite:generateContent?key=stub-ai-key-demo01"));
        // The script log holds three strings: ai, which carries the topic, and the prompt and
        // response.
        JSONObject log = new JSONObject(new String(Files.readAllBytes(new File(wav.getPath().replace(".wav", ".txt")).toPath()), "UTF-8"));
        assertTrue(log.getString("ai").contains("proverb of the day"));
        assertTrue(log.getString("prompt").contains("\"A journey of a thousand miles begins with a single step.\""));
        // The WAV must be one byte longer than the reply's UTF-8 bytes: with a single part no
        // 44-byte header is added, so a 40-byte reply gives a 41-byte file.
        String reply = log.getString("response");
        assertTrue(reply, reply.startsWith("Reply to a prompt of "));
        // the engine wrote the reply into one part, merged into the WAV; the part is gone
        assertEquals(reply.getBytes("UTF-8").length + 1, wav.length());
        // Left in the folder are the .ai entry, the WAV and its .txt log; yesterday's WAV and the
        // temporary parts are gone.
        assertEquals(3, wav.getParentFile().list().length);

        // the list, read again (at the next minute or start), marks the part done
        RecyclerView rows = host.startMain().findViewById(R.id.recycler);
        // Without a measure and layout pass the RecyclerView makes no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        // Green marks an AI part whose WAV is ready; the next test checks that a plain row goes
        // back to transparent.
        assertEquals(Color.GREEN, ((ColorDrawable) row.itemView.findViewById(R.id.imgNotification).getBackground()).getColor());

        // the row's AI dot opens the AI screen with the part's prompt and reply
        AIActivity ai = host.open(row.itemView.findViewById(R.id.imgNotification), AIActivity.class);
        assertEquals(log.getString("prompt"), ((EditText) ai.findViewById(R.id.promptInput)).getText().toString());
        assertEquals(reply, ((TextView) ai.findViewById(R.id.responseText)).getText().toString());
    }

    @Test
    public void aRowBoundAgainToAPlainEntryLosesTheStatusColourOfTheEarlierOne() {
        // The first item's sixth field, {AISUCCESS}, gives a status colour; the second item's 1001
        // gives none.
        app.announce.ScheduleAdapter adapter = new app.announce.ScheduleAdapter(java.util.Arrays.asList(
                new app.announce.ScheduleItem("1", "SMTWTFS", "09:00", "AB", "talk", "{AISUCCESS}", ""),
                new app.announce.ScheduleItem("2", "SMTWTFS", "09:10", "AB", "bell", "1001", "")), host.app);
        // One holder is bound to two positions in turn, as a RecyclerView does when it recycles a
        // row, so binding must reset the background and not only set it for status rows.
        app.announce.ScheduleAdapter.ViewHolder row = adapter.createViewHolder(new android.widget.FrameLayout(host.app), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.imgNotification.getBackground()).getColor());
    }

    @Test
    public void aCustomPromptIsSentAsWrittenItsReplyLosesTheMarkdownAndABirthdayPartWithoutBirthdaysIsNotAsked() throws Exception {
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        // This entry has both customprompt and topic; the topic is not used, as the empty proverb
        // index at the end shows.
        File custom = entryFile(hour, 0, "01 sports.ai", "{\"customprompt\":\"Announce the **sports day** (at ten)\",\"topic\":\"proverb of the day\"}");
        // No students_cache.txt is written in this test, so there are no birthdays today.
        File birthday = entryFile(hour, 0, "02 wishes.ai", "{\"topic\":\"birthday wish\"}");
        host.startMain();
        File wav = new File(PaScriptGenerator.buildTempName(custom.getAbsolutePath(), ".wav"));
        host.await("the custom part's WAV", wav::exists);
        // A further half second on the looper gives the birthday part time to be asked, so the
        // missing WAV below means something.
        host.idle(500);
        JSONObject log = new JSONObject(new String(Files.readAllBytes(new File(wav.getPath().replace(".wav", ".txt")).toPath()), "UTF-8"));
        // The custom text is sent with a full stop and a length limit appended.
        assertTrue(log.getString("prompt").startsWith("Announce the **sports day** (at ten). Content length try to limit below 3 minute(s)"));
        // the reply (here echoing the prompt) is spoken without its markdown
        assertTrue(log.getString("response").contains(": Announce the sports day  at ten . Content"));
        assertFalse(new File(PaScriptGenerator.buildTempName(birthday.getAbsolutePath(), ".wav")).exists());
        // An unset preference reads as "", so the proverb topic never picked a tip.
        assertEquals("", BoardSerialHelper.readPreference("proverb of the day_lastindex", host.app));
    }

    @Test
    public void aBirthdayPartIsAskedOverTodaysBirthdays() throws Exception {
        // A header line and one student whose dob has today's month and day.
        host.write("students_cache.txt", "instcode,admno,name,class,dob\nDEMO01,1001,Asha,5B,2015-" + day(0, "MM-dd") + "\n");
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        File birthday = entryFile(hour, 0, "02 wishes.ai", "{\"topic\":\"birthday wish\"}");
        host.startMain();
        File wav = new File(PaScriptGenerator.buildTempName(birthday.getAbsolutePath(), ".wav"));
        host.await("the birthday part's WAV", wav::exists);
        JSONObject log = new JSONObject(new String(Files.readAllBytes(new File(wav.getPath().replace(".wav", ".txt")).toPath()), "UTF-8"));
        // Each student with a birthday is listed by name, with the class in brackets, under the
        // list heading.
        assertTrue(log.getString("prompt").contains("Today's Birthday Celebration List:\nAsha (Class 5B)"));
    }

    @Test
    public void aQuotaErrorStopsTheRunSaysSoAndStepsTheFailedTopicsTipBack() throws Exception {
        // a key good for one call; today's thought is kept, so it does not take the call
        BoardSerialHelper.saveSetting(BoardSerialHelper.apiKeyParamName, "stub-ai-key-small", host.app);
        // The file name carries today's date as yyyyMMdd.
        host.write("thought_" + day(0, "yyyyMMdd") + ".txt", "Kept thought");
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        // The first and second entries share a topic and run ten minutes apart; the third entry
        // has another topic.
        File first = entryFile(hour, 0, "01 first.ai", "{\"topic\":\"proverb of the day\"}");
        File second = entryFile(hour, 10, "01 second.ai", "{\"topic\":\"proverb of the day\"}");
        entryFile(hour, 20, "01 third.ai", "{\"topic\":\"health tips\"}");
        host.startMain();

        // The quota toast shows that the run stopped; await fails if it does not appear within 60
        // s.
        host.await("the quota toast", () -> "AI API Key Daily Quota Limit Reached. Failed Preparing Content".equals(ShadowToast.getTextOfLatestToast()));
        // The first part used the one call; the second was refused and left no WAV.
        assertTrue(new File(PaScriptGenerator.buildTempName(first.getAbsolutePath(), ".wav")).exists());
        assertFalse(new File(PaScriptGenerator.buildTempName(second.getAbsolutePath(), ".wav")).exists());
        // the refused part took the second proverb and gave it back; the third entry was never asked
        assertEquals("0", BoardSerialHelper.readPreference("proverb of the day_lastindex", host.app));
        // An empty index shows the health tips topic was never stepped, so the run stopped before
        // the third entry.
        assertEquals("", BoardSerialHelper.readPreference("health tips_lastindex", host.app));
    }

    @Test
    public void aLongReplyIsSpokenInChunksAtSentenceEndsMergedIntoOneWav() throws Exception {
        host.startMain();
        StringBuilder reply = new StringBuilder();
        // Three sentences of 1999 letters and ". ", 6003 characters, trimmed to 6002 before the
        // call.
        for (char c = 'a'; c <= 'c'; c++) reply.append(String.valueOf(c).repeat(1999)).append(". ");
        File wav = new File(host.app.getFilesDir(), "long.wav");
        // synthesizeSpeech is private, so it is called by reflection on its own thread while await
        // keeps idling the main looper and answering the speech engine until that thread ends.
        Thread speaking = new Thread(() -> ReflectionHelpers.callStaticMethod(PaScriptGenerator.class, "synthesizeSpeech",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, host.app),
                ReflectionHelpers.ClassParameter.from(String.class, reply.toString().trim()),
                ReflectionHelpers.ClassParameter.from(File.class, wav),
                ReflectionHelpers.ClassParameter.from(String.class, "en")));
        speaking.start();
        host.await("the merged WAV", () -> !speaking.isAlive());

        // three parts of one sentence each, each part's first 44 bytes taken as its header
        byte[] merged = Files.readAllBytes(wav.toPath());
        // Skips the merged file's own 44-byte header and reads the rest as text.
        String audio = new String(merged, 44, merged.length - 44, "UTF-8");
        StringBuilder parts = new StringBuilder();
        // Each part holds its 1999 letters, ". " and a newline, 2002 bytes; dropping its first 44
        // leaves 1955 letters and ". \n", 1958 bytes.
        for (char c = 'a'; c <= 'c'; c++) parts.append(String.valueOf(c).repeat(1955)).append(". \n");
        assertEquals(parts.toString(), audio);
        // Bytes 40 to 43, little-endian, hold the data size: 3 × 1958 = 5874.
        assertEquals(audio.length(), java.nio.ByteBuffer.wrap(merged, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        // Bytes 4 to 7 hold the RIFF size, which is the data plus the other 36 header bytes: 5910.
        assertEquals(audio.length() + 36, java.nio.ByteBuffer.wrap(merged, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        // The temp_part_ files made for the chunks are deleted after the merge.
        assertEquals(0, wav.getParentFile().list((dir, name) -> name.startsWith("temp_part_")).length);
    }

    @Test
    public void aLongHindiReplyIsSplitAtItsDandas() {
        // 1999 letters closed by a danda, 2000 characters in all.
        String sentence = "\u0915".repeat(1999) + "\u0964";
        List<String> chunks = ReflectionHelpers.callStaticMethod(PaScriptGenerator.class, "splitIntoChunks",
                ReflectionHelpers.ClassParameter.from(String.class, sentence + " " + sentence + " " + sentence));
        // Three chunks means a split at each danda, and the space after a danda stays with its
        // chunk.
        assertEquals(3, chunks.size());
        assertEquals(sentence + " ", chunks.get(0));
    }

    @Test
    public void wisdomTipsOfATopicAreTakenInTurnWrappingAtTheEnd() {
        String[] seen = new String[3];
        for (int i = 0; i < 3; i++) seen[i] = app.announce.WisdomSync.nextWisdomTip(host.app, "Subhashitham");
        assertEquals("Vidya dadati vinayam - Knowledge gives humility", seen[0]);
        assertEquals("Satyameva jayate - Truth alone triumphs", seen[1]);
        // The third tip equals the first, so the turn wrapped after the second tip.
        assertEquals(seen[0], seen[2]);
        // An unknown topic gives "" rather than an error.
        assertEquals("", app.announce.WisdomSync.nextWisdomTip(host.app, "no such topic"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> ticker() {
        return ReflectionHelpers.getField(MarqueeText.getInstance(), "messages");
    }

    @Test
    public void thoughtOfTheDayIsAskedOnceADayKeptAndShownInTheTicker() throws Exception {
        // Clears the singleton so that starting the app makes a new ticker with no earlier lines.
        ReflectionHelpers.setStaticField(MarqueeText.class, "instance", null);
        host.startMain();
        // The ticker holds its lines in upper case.
        host.await("the thought in the ticker", () -> ticker().toString().contains("THOUGHT FOR THE DAY: REPLY TO A PROMPT"));
        File kept = new File(host.app.getFilesDir(), "thought_" + day(0, "yyyyMMdd") + ".txt");
        String thought = new String(Files.readAllBytes(kept.toPath()), "UTF-8");
        assertTrue(ticker().contains(("\uD83D\uDCA1 Thought for the day: " + thought).toUpperCase()));
        // Counts AI requests after the first start, for comparison after the second.
        long asked = host.cloud.requests().stream().filter(r -> r.contains("generateContent")).count();

        ReflectionHelpers.setStaticField(MarqueeText.class, "instance", null);
        host.startMain();
        host.await("the kept thought in the ticker", () -> ticker().toString().contains("THOUGHT FOR THE DAY: REPLY TO A PROMPT"));
        // The count is unchanged: the second start reads the kept thought file and does not ask
        // again.
        assertEquals(asked, host.cloud.requests().stream().filter(r -> r.contains("generateContent")).count());
    }

    @Test
    public void aiScreenRefusesAnEmptyPromptShowsAndSpeaksTheReplyAndOpensSettings() throws Exception {
        MainActivity main = host.startMain();
        AIActivity ai = host.open(main.findViewById(R.id.btnAI), AIActivity.class);
        int asked = host.cloud.requests().size();
        ai.findViewById(R.id.sendButton).performClick();
        // An empty prompt only shows a toast, and the request count stays the same.
        assertEquals("Please enter a prompt", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, host.cloud.requests().size());

        ((EditText) ai.findViewById(R.id.promptInput)).setText("Tell the students about the sports day");
        ai.findViewById(R.id.sendButton).performClick();
        TextView reply = ai.findViewById(R.id.responseText);
        // The expected reply counts the prompt's words: "Tell the students about the sports day"
        // has 7.
        host.await("the reply", () -> reply.getText().toString().startsWith("Reply to a prompt of 7 words: Tell the students"));

        ai.findViewById(R.id.ttsButton).performClick();
        // tts is a private field of AIActivity, read by reflection.
        TextToSpeech tts = ReflectionHelpers.getField(ai, "tts");
        assertEquals(reply.getText().toString(), ((ShadowTextToSpeech) org.robolectric.shadow.api.Shadow.extract(tts)).getLastSpokenText());

        ai.findViewById(R.id.settingsButton).performClick();
        // The settings button is checked by the intent it starts, and that intent then builds
        // SettingsActivity, so the screen must start without error.
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
    }

    @Test
    public void aPlayedAiPartIsRecordedInTheActivityLog() throws Exception {
        Calendar now = Calendar.getInstance();
        // Past second 50 it waits into the next minute: at 55 s it sleeps 6 s, reaching second 1.
        if (now.get(Calendar.SECOND) > 50) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        // The entry is due this minute, so the app plays it after it starts.
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        entryFile(hour, minute, "01 talk.ai", "{\"topic\":\"health tips\"}");
        // Today's tagged name, the same form as yesterday's file in the first test.
        String today = "01 talk_TMPTODEL_" + day(0, "yyyyMMMdd");
        File wav = entryFile(hour, minute, today + ".wav", "RIFF spoken script");
        File txt = entryFile(hour, minute, today + ".txt", "{\"ai\":\"health tips\",\"prompt\":\"p\",\"response\":\"r\"}");
        host.startMain();

        // played records each data source given to the media player set up by AppUnderTest.
        host.await("the WAV played", () -> host.played.contains(wav.getPath()));
        File log = new File(host.app.getFilesDir(), "logs/log.csv");
        // The log line holds the entry folder, the .txt's parent; logged gives "" until the file
        // exists.
        host.await("the log entry", () -> BackgroundWorkTest.logged(log).contains(txt.getParent()));
    }
}
