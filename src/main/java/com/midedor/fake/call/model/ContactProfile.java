/*
 * Describes a fake caller: name, number, label type, avatar, ringtone, voice file, vibration and
 * time choice. toJson stores name and number at the top level and nests the remaining options as a
 * JSON string under "other". fromJson reads that string back through fromExtendedJson.
 * playRingtone and playVoice pass the stored URI or path to the shared RingtonePlayer. getDeadline
 * fills in a time one minute ahead when none has been set.
 */
package com.midedor.fake.call.model;

import android.content.Context;
import android.net.Uri;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.RingtonePlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactProfile {

    private int type;
    private String name;
    private long id;
    private String number;
    private int nameType;
    private int numberType;
    /**
     * Filled lazily by loadLabels in the order mobile, work, home, pager.
     */
    private String[] labels;
    private long deadline;

    private String headUri;
    private String headPath;
    private String ringUri;
    private String ringPath;
    private String voicePath;
    private boolean vibrate;
    private int timeSelect;

    public ContactProfile() {
        this.name = "";
        this.number = "";
        this.headUri = "";
        this.headPath = "";
        this.nameType = 0;
        this.numberType = 0;
        this.vibrate = true;
        this.ringUri = "";
        this.ringPath = "";
        this.voicePath = "";
        this.timeSelect = 0;
    }

    /**
     * Loads the four labels from string resources on first use and reuses them afterwards, unless
     * the first entry is empty.
     */
    private String[] loadLabels(Context context) {
        if (labels == null) labels = new String[4];

        if (labels[0] == null || labels[0].equals("")) {
            labels[0] = context.getString(R.string.phone_mobile);
            labels[1] = context.getString(R.string.phone_work);
            labels[2] = context.getString(R.string.phone_home);
            labels[3] = context.getString(R.string.phone_pager);
        }

        return labels;
    }

    /**
     * numberType is used directly as the array index, so it must be 0 to 3; for example 2 gives
     * the home label, and 4 throws ArrayIndexOutOfBoundsException.
     */
    public String getNumberLabel(Context context) {
        return loadLabels(context)[getNumberType()];
    }

    /**
     * type, id, labels and deadline are not written here, so a profile rebuilt with fromJson has
     * them at their defaults.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", getName());
            jsonObject.put("number", getNumber());
            // "other" holds the extended JSON as a string, not a nested object, so a reader must
            // parse it a second time, as fromJson does.
            jsonObject.put("other", toExtendedJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setName(jsonObject.optString("name", ""));
            setNumber(jsonObject.optString("number", ""));
            // An absent "other" key yields "", which fromExtendedJson ignores, leaving the
            // extended fields at their current values.
            fromExtendedJson(jsonObject.optString("other", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toExtendedJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("head_uri", getHeadUri());
            jsonObject.put("head_path", getHeadPath());
            jsonObject.put("name_type", getNameType());
            jsonObject.put("number_type", getNumberType());
            jsonObject.put("vibrate", getVibrate());
            jsonObject.put("ring_uri", getRingUri());
            jsonObject.put("ring_path", getRingPath());
            jsonObject.put("voice_path", getVoicePath());
            jsonObject.put("time_select", getTimeSelect());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void fromExtendedJson(String json) {
        // Null, empty and the literal text "null" are all treated as having nothing to load.
        if (json == null || json.equals("") || json.equals("null")) return;

        try {
            JSONObject jsonObject = new JSONObject(json);

            setHeadUri(jsonObject.optString("head_uri", ""));
            setHeadPath(jsonObject.optString("head_path", ""));
            setNameType(jsonObject.optInt("name_type", 0));
            setNumberType(jsonObject.optInt("number_type", 0));
            setVibrate(jsonObject.optBoolean("vibrate", true));
            setRingUri(jsonObject.optString("ring_uri", ""));
            setRingPath(jsonObject.optString("ring_path", ""));
            setVoicePath(jsonObject.optString("voice_path", ""));
            setTimeSelect(jsonObject.optInt("time_select", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the ringtone URI first and falls back to the file path only if that call throws.
     * Failures from both attempts are only printed.
     */
    public void playRingtone(Context context) {
        try {
            RingtonePlayer.getInstance().play(context, Uri.parse(getRingUri()), true);
        } catch (Exception e1) {
            try {
                RingtonePlayer.getInstance().play(getRingPath(), true);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e1.printStackTrace();
        }
    }

    public void playVoice(Context context) {
        // With no voice path set, nothing is played.
        if (getVoicePath().equals("")) return;

        try {
            RingtonePlayer.getInstance().play(getVoicePath(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String resolveRingName(Context context) {
        return RingtonePlayer.getInstance().getRingName(context, getRingUri(), getRingPath());
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return "" + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRingUri() {
        return "" + ringUri;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public String getRingPath() {
        return "" + ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getVoicePath() {
        return "" + voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return "" + number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getNameType() {
        return nameType;
    }

    public void setNameType(int nameType) {
        this.nameType = nameType;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public long getDeadline() {
        if (this.deadline == 0) {
            // A deadline of 0 is replaced on first read with one minute from now and then kept.
            // For example, a read at 1,000,000 ms stores 1,060,000, and later reads return that
            // same value.
            this.deadline = System.currentTimeMillis() + 1 * 60000;
        }

        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getHeadUri() {
        return "" + headUri;
    }

    public void setHeadUri(String headUri) {
        this.headUri = headUri;
    }

    public String getHeadPath() {
        return "" + headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public int getTimeSelect() {
        return timeSelect;
    }

    public void setTimeSelect(int timeSelect) {
        this.timeSelect = timeSelect;
    }
}
