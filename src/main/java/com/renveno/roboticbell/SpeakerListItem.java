/*
 * Row model for the speaker list: a name and id fixed at construction plus a mutable selected
 * flag. The adapter toggles the flag on taps and reads it to colour rows and count selections.
 */
package com.renveno.roboticbell;

public class SpeakerListItem {
    private String SpeakerName;
    private String SpeakerId;
    boolean speakerSelected;

    public String getSpeakerName() {
        return SpeakerName;
    }
    public String getSpeakerId() {
        return SpeakerId;
    }
    public SpeakerListItem(String SpeakerName, String SpeakerId, Boolean isSelected)
    {
        this.SpeakerName = SpeakerName;
        this.SpeakerId = SpeakerId;
        this.speakerSelected = isSelected;
    }
    public void setSpeakerSelected(boolean speakerSelected) {
        this.speakerSelected = speakerSelected;
    }
    public boolean getSpeakerSelected() {
        return speakerSelected;
    }
}
