/*
 * Holds one selectable option: an integer code, a label, and selected, enabled, checked and locked
 * flags. The two-argument constructor leaves every flag false. The three-argument one sets
 * selected from its argument and always enables the item.
 */
package com.midedor.fake.call.model;

public class NotifyItem {

    private int code;
    private String label;
    private boolean selected;
    private boolean enabled;
    private boolean checked;
    private boolean locked;

    public NotifyItem(int code, String label) {
        this.label = "";
        this.selected = false;
        this.enabled = false;
        this.checked = false;
        this.locked = false;

        setCode(code);
        setLabel(label);
    }

    public NotifyItem(int code, String label, boolean selected) {
        this.label = "";
        this.selected = false;
        this.enabled = false;
        this.checked = false;
        this.locked = false;

        setCode(code);
        setLabel(label);
        setSelected(selected);
        setEnabled(true);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Prepending "" turns a null label into the text "null" instead of null.
     */
    public String getLabel() {
        return "" + label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
