package com.renveno.roboticbell;

import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.announce.StudentSync;

/**
 * Single shared instance holding the rotating ticker messages. Slot 0 is reserved for the welcome
 * or birthday text.
 */
public class MarqueeText {
    private static MarqueeText instance;
    private List<String> messages;
    private int currentIndex;
    private TextView textView;
    private Handler handler;
    private Runnable scrollRunnable;
    private String schoolName; // Thêm biến để lưu tên trường
    private int noticeCount; // the notices are the last noticeCount messages, after the fixed slots

    private MarqueeText() {
        messages = new ArrayList<>();
        currentIndex = 0;
        schoolName = ""; // Khởi tạo tên trường rỗng
        // Binds to the Looper of the thread that first calls getInstance, so the first call and
        // all scrolling happen on that thread.
        handler = new Handler();
        messages.add("WELCOME TO YOUR SCHOOL"); // Câu mặc định khi chưa có tên trường
    }

    public static synchronized MarqueeText getInstance() {
        if (instance == null) {
            instance = new MarqueeText();
        }
        return instance;
    }

    private void startScrolling() {
        // Luôn đảm bảo có ít nhất câu chào mừng
        if (messages.isEmpty()) {
            addWelcomeMessage();
        }

        // Cancels any earlier chain so that only one runnable ever reposts itself.
        stopScrolling();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // With no view or no messages the chain stops without reposting; attachTextView
                // starts it again.
                if (textView != null && !messages.isEmpty()) {
                    String currentMessage = messages.get(currentIndex);
                    textView.setText(currentMessage);
                    // currentIndex points at the next message to show and wraps to 0 after the
                    // last one.
                    currentIndex = (currentIndex + 1) % messages.size();
                    // 150 ms per character plus 3 s, so a 20-character message stays for 6000 ms.
                    int delay = (currentMessage.length() * 150) + 3000;
                    handler.postDelayed(this, delay);
                }
            }
        };
        handler.post(scrollRunnable);
    }

    private void stopScrolling() {
        if (scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
    }

    private void addWelcomeMessage() {
        if (!schoolName.isEmpty()) {
            messages.add("WELCOME TO " + schoolName.toUpperCase());
        } else {
            messages.add("WELCOME TO YOUR SCHOOL");
        }
    }

    private void updateFirstMessage() {
        if (messages.size() > 0) {
            // A non-empty birthday message takes priority over the school name for slot 0.
            String birthdayMsg = StudentSync.buildBirthdayMessage(BoardSerialHelper.todaysBirthdays);
            String msg;
            if (!birthdayMsg.isEmpty()) {
                msg = birthdayMsg;
            } else if (!schoolName.isEmpty()) {
                msg = schoolName.toUpperCase() + " WELCOMES YOU... ";
            } else {
                msg = "WELCOME TO YOUR SCHOOL.";
            }

            messages.set(0, msg);

            // The view is refreshed only when slot 0 is the next message due to be shown.
            if (currentIndex == 0 && textView != null) {
                textView.setText(messages.get(0));
            }
        }

    }

    // Phương thức set tên trường
    public void setSchoolName(String name) {
        this.schoolName = name;
        updateFirstMessage(); // Cập nhật câu đầu tiên khi tên trường thay đổi
    }

    public void addMessage(int index, String msg) {
        // An index equal to the number of slots before the notices appends to the slots. Blank
        // text or an out-of-range index is ignored without error.
        if (msg != null && !msg.trim().isEmpty() && index >= 0 && index <= messages.size() - noticeCount) {
            messages.add(index, msg.trim().toUpperCase());
        }
    }

    public void removeMessage(int index) {
        // Only a slot before the notices is removed; setMessages replaces the notices.
        if (index >= 0 && index < messages.size() - noticeCount) {
            // A lone message at index 0 is never removed, so the list is not emptied here.
            if (messages.size() > 1 || index != 0) {
                messages.remove(index);
            }
        }
        if (messages.isEmpty()) {
            addWelcomeMessage();
        }
        if (currentIndex >= messages.size()) {
            currentIndex = 0;
        }
    }

    public void clearTextView() {
        stopScrolling();
        textView = null;
    }

    public void attachTextView(TextView view) {
        textView = view;
        if (view != null) {
            // Selection is needed for a TextView marquee to scroll.
            view.setSelected(true);
            startScrolling();
        }
    }

    public void setMessages(List<String> newMessages) {
        // Only the earlier notices are removed; the slots before them stay
        for (; noticeCount > 0; noticeCount--) {
            messages.remove(messages.size() - 1);
        }

        // Thêm các câu mới
        if (newMessages != null) {
            for (String msg : newMessages) {
                if (msg != null && !msg.trim().isEmpty()) {
                    messages.add(msg.trim().toUpperCase());
                    noticeCount++;
                }
            }
        }

        // Rewinds to slot 0 when trimming left currentIndex past the end, and shows slot 0
        // straight away.
        if (currentIndex >= messages.size()) {
            currentIndex = 0;
            if (textView != null) {
                textView.setText(messages.get(0));
            }
        }
    }

    public int getMessageCount() {
        return messages.size();
    }
}
