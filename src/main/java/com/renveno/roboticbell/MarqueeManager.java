package com.renveno.roboticbell;

import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. The Handler binds to the Looper of the thread that first calls
 * getInstance. The rotation runnable reads the message list on that thread without locking, so
 * callers should stay on it.
 */
public class MarqueeManager {
    private static MarqueeManager instance;
    private TextView marqueeTextView;
    /**
     * Index of the next message to show. The runnable advances it right after each setText, so it
     * is not always the message on screen.
     */
    private int currentMessageIndex = 0;
    private String institutionName = "";
    private List<String> marqueeMessages = new ArrayList<>();
    private Handler handler = new Handler();
    private Runnable marqueeRunnable;
    private static final int MESSAGE_DURATION = 5000; // 5 seconds

    // Private constructor to prevent instantiation
    private MarqueeManager() {
        // Start with the default welcome message
        marqueeMessages.add("WELCOME TO YOUR SCHOOL");
    }

    public static synchronized MarqueeManager getInstance() {
        if (instance == null) {
            instance = new MarqueeManager();
        }
        return instance;
    }

    public void setMarqueeTextView(TextView textView) {
        this.marqueeTextView = textView;
        if (marqueeTextView != null) {
            // A TextView with marquee ellipsizing only scrolls while it is selected.
            marqueeTextView.setSelected(true);
            startMarqueeRotation();
        }
    }

    public void setWelcomeAndBirthdays(String name){
        institutionName=name;
        updateDefaultMessage();
    }

    private void updateDefaultMessage() {
        if (marqueeMessages.size() > 0) {

            // A null birthday list counts as no birthdays.
            String birthdaynotice = Global.BIRTHDAY_LIST == null ? "" : StudentFileManager.generateBirthdayNotice(Global.BIRTHDAY_LIST);
            String msg;
                if (!birthdaynotice.isEmpty()) {
                    // Birthday is PRIORITY.
                    msg = birthdaynotice;
                } else if (!institutionName.isEmpty()) {
                msg = institutionName.toUpperCase() + " WELCOMES YOU... ";
           } else {
                // No birthday or institution name, use welcome
                msg = "WELCOME TO YOUR SCHOOL.";
            }

            // Slot 0 holds the birthday or welcome text; replacing it in place keeps the messages
            // after it.
            String previous = marqueeMessages.set(0, msg);

            // Only refresh the TextView while the first message is on screen
            if (marqueeTextView != null && previous.equals(marqueeTextView.getText().toString())) {
                marqueeTextView.setText(marqueeMessages.get(0));
            }
        }
    }

    // Add a custom message to the marquee
    public void addMessage(String message) {
        if (message != null && !message.trim().isEmpty()) {
            marqueeMessages.add(message.trim().toUpperCase());
        }
    }

    // Add a message at a specific position
    public void addMessage(int position, String message) {
        // A position equal to the size appends the message.
        if (message != null && !message.trim().isEmpty() && position >= 0 && position <= marqueeMessages.size()) {
            marqueeMessages.add(position, message.trim().toUpperCase());
        }
    }

    // Remove a specific message
    public void removeMessage(String message) {
        // Stored messages are trimmed and upper-cased, so the argument must be in that form to
        // match.
        marqueeMessages.remove(message);
        // If list is empty, add default message
        if (marqueeMessages.isEmpty()) {
            addDefaultMessage();
        }
        // The next message wraps to the first when it was the one removed at the end
        if (currentMessageIndex >= marqueeMessages.size()) currentMessageIndex = 0;
    }

    // Remove message by index
    public void removeMessage(int index) {
        if (index >= 0 && index < marqueeMessages.size()) {
            // Make sure we don't remove the last message
            if (marqueeMessages.size() > 1 || index != 0) {
                // Index 0 is skipped only when it is the sole remaining message.
                marqueeMessages.remove(index);
            }
        }
        // Double check if list is empty
        if (marqueeMessages.isEmpty()) {
            addDefaultMessage();
        }
        if (currentMessageIndex >= marqueeMessages.size()) currentMessageIndex = 0;
    }

    // Clear all messages
    public void clearAllMessages() {
        marqueeMessages.clear();
        addDefaultMessage();
        currentMessageIndex = 0;
        if (marqueeTextView != null) {
            marqueeTextView.setText(marqueeMessages.get(0));
        }
    }

    // Clear only custom messages (keep the main message)
    public void clearCustomMessages() {
        if (marqueeMessages.size() > 1) {
            String defaultMsg = marqueeMessages.get(0);
            marqueeMessages.clear();
            marqueeMessages.add(defaultMsg.toUpperCase());
            currentMessageIndex = 0;
            if (marqueeTextView != null) {
                marqueeTextView.setText(marqueeMessages.get(0));
            }
        }
    }

    private void addDefaultMessage() {
        if (!institutionName.isEmpty()) {
            marqueeMessages.add("WELCOME TO " + institutionName.toUpperCase());
        } else {
            marqueeMessages.add("WELCOME TO YOUR SCHOOL");
        }
    }

    // Get all messages
    public List<String> getAllMessages() {
        return new ArrayList<>(marqueeMessages);
    }

    // Get message count
    public int getMessageCount() {
        return marqueeMessages.size();
    }

    // Set a single message
    public void setSingleMessage(String message) {
        // Stop rotation if running
        stopMarqueeRotation();
        // Clear all messages and set the new one as the main message
        marqueeMessages.clear();
        if (message != null && !message.trim().isEmpty()) {
            marqueeMessages.add(message.trim().toUpperCase());
        } else {
            // Fallback if message is null/empty
            addDefaultMessage();
        }
        // The rotation stopped above is not restarted here. It resumes only when
        // setMarqueeTextView or setMessageDuration is called.
        currentMessageIndex = 0;
        if (marqueeTextView != null) {
            marqueeTextView.setText(marqueeMessages.get(0).toUpperCase());
        }
    }

    // Start marquee rotation
    private void startMarqueeRotation() {
        // Ensure there's always a message to display
        if (marqueeMessages.isEmpty()) {
            addDefaultMessage();
        }
        // Stop existing rotation if running
        stopMarqueeRotation();
        marqueeRunnable = new Runnable() {
            @Override
            public void run() {
                // When the view is gone or the list is empty, nothing is reposted and rotation
                // stops until it is started again.
                if (marqueeTextView != null && !marqueeMessages.isEmpty()) {
                    String currentMsg = marqueeMessages.get(currentMessageIndex);
                    marqueeTextView.setText(currentMsg);
                    // Move to next message
                    currentMessageIndex = (currentMessageIndex + 1) % marqueeMessages.size();

                    // Schedule next message, longer messages stay longer
                    int smartDuration = (currentMsg.length() * 150) + 3000;
                    // A 20-character message stays 20 * 150 + 3000 = 6000 ms. The index wraps, so
                    // with three messages it goes from 2 back to 0.
                    handler.postDelayed(this, smartDuration);
                }
            }
        };
        // Start the rotation
        handler.post(marqueeRunnable);
    }

    // Stop marquee rotation
    private void stopMarqueeRotation() {
        if (marqueeRunnable != null) {
            handler.removeCallbacks(marqueeRunnable);
        }
    }

    // Restarts rotation when a TextView is set; the duration argument is not used
    public void setMessageDuration(int durationMillis) {
        if (marqueeTextView != null) {
            startMarqueeRotation();
        }
    }

    // Get current message being displayed
    public String getCurrentMessage() {
        if (!marqueeMessages.isEmpty() && currentMessageIndex < marqueeMessages.size()) {
            return marqueeMessages.get(currentMessageIndex);
        }
        return "";
    }

    // Call this method to start a new set of notice board messages.
    public void updateNoticeBoardMessages(List<String> newNotices) {
        // Keep only the first two messages
        while (marqueeMessages.size() > 2) {
            // Every call replaces all messages after slot 1 with the new notices.
            marqueeMessages.remove(marqueeMessages.size() - 1);
        }

        // Add the new notices
        if (newNotices != null) {
            for (String msg : newNotices) {
                if (msg != null && !msg.trim().isEmpty()) {
                    marqueeMessages.add(msg.trim().toUpperCase());
                }
            }
        }

        // Reset index if it is past the end
        if (currentMessageIndex >= marqueeMessages.size()) {
            currentMessageIndex = 0;
            if (marqueeTextView != null) {
                marqueeTextView.setText(marqueeMessages.get(0));
            }
        }
    }

    // Destroy method to clean up
    public void destroy() {
        stopMarqueeRotation();
        // The singleton outlives activities; dropping the view reference lets the view be
        // released.
        marqueeTextView = null;
    }
}
