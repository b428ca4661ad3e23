/*
 * Holds one speaker row for the list: a class name and speaker id fixed at construction, plus a
 * selection flag the adapter toggles; the Boolean argument is unboxed, so null throws.
 */
package app.announce;

public class Speaker {
    private String className;
    private String speakerId;
    boolean selected;

    public Speaker(String _className, String _speakerId, Boolean _selected)
    {
        this.className = _className;
        this.speakerId = _speakerId;
        this.selected = _selected;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public String getClassName() {
        return className;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean Value)
    {
        this.selected = Value;
    }
}
