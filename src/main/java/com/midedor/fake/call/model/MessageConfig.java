/*
 * Describes an SMS or MMS message: sender, body, subject, attachment, ring and vibrate choices,
 * and a deadline. toJson keeps name, number, body and type at the top level under "name",
 * "number", "message" and "type". The other options are nested as a JSON string under "other",
 * which fromJson reads back through fromExtendedJson. playSound plays the stored ringtone through
 * RingtonePlayer only when ring is on. getDeadline fills in a time one minute ahead when none is
 * set.
 */
package com.midedor.fake.call.model;

import android.content.Context;
import android.net.Uri;

import com.midedor.fake.call.util.RingtonePlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConfig {

    private long id;
    private long deadline;
    private String name;
    private String number;
    private String body;
    private int type;
    /**
     * priority has only a setter and is not written by toJson.
     */
    private int priority;
    private String subject;
    private int smsOrMms;
    private String attachmentUri;
    private String attachmentPath;
    private int mmsType;
    private int timeSelect;
    private boolean ring;
    private boolean vibrate;
    private String ringUri;
    private String ringPath;

    /**
     * type and mmsType both start at 1, and ring and vibrate start on; fromJson and
     * fromExtendedJson use the same values for missing keys.
     */
    public MessageConfig() {
        this.name = "";
        this.number = "";
        this.body = "";
        this.type = 1;
        this.subject = "";
        this.smsOrMms = 0;
        this.attachmentUri = "";
        this.attachmentPath = "";
        this.mmsType = 1;
        this.timeSelect = 0;
        this.ring = true;
        this.vibrate = true;
        this.ringUri = "";
        this.ringPath = "";
    }

    /**
     * id, deadline and priority are not serialized, so a config restored with fromJson has them at
     * their defaults.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", getName());
            jsonObject.put("number", getNumber());
            // The body is stored under the key "message", and fromJson reads the same key back
            // into body.
            jsonObject.put("message", getBody());
            jsonObject.put("type", getType());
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
            setBody(jsonObject.optString("message", ""));
            setType(jsonObject.optInt("type", 1));
            // A missing "other" key yields "", which fromExtendedJson skips, so the extended
            // fields keep their current values.
            fromExtendedJson(jsonObject.optString("other", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toExtendedJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("subject", getSubject());
            jsonObject.put("sms_or_mms", getSmsOrMms());
            jsonObject.put("attachment_uri", getAttachmentUri());
            jsonObject.put("attachment_path", getAttachmentPath());
            jsonObject.put("mms_type", getMmsType());
            jsonObject.put("ring", getRing());
            jsonObject.put("vibrate", getVibrate());
            jsonObject.put("ring_uri", getRingUri());
            jsonObject.put("ring_path", getRingPath());
            jsonObject.put("time_select", getTimeSelect());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void fromExtendedJson(String json) {
        // Returns without any change on null, empty or the literal text "null".
        if (json == null || json.equals("") || json.equals("null")) return;

        try {
            JSONObject jsonObject = new JSONObject(json);

            setSubject(jsonObject.optString("subject", ""));
            setSmsOrMms(jsonObject.optInt("sms_or_mms", 0));
            setAttachmentUri(jsonObject.optString("attachment_uri", ""));
            setAttachmentPath(jsonObject.optString("attachment_path", ""));
            setMmsType(jsonObject.optInt("mms_type", 1));
            setRing(jsonObject.optBoolean("ring", true));
            setVibrate(jsonObject.optBoolean("vibrate", true));
            setRingUri(jsonObject.optString("ring_uri", ""));
            setRingPath(jsonObject.optString("ring_path", ""));
            setTimeSelect(jsonObject.optInt("time_select", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing plays when ring is off. Otherwise the URI is tried first, and the file path is used
     * only after that call throws; both attempts pass false where ContactProfile passes true.
     */
    public void playSound(Context context) {
        if (getRing()) {
            try {
                RingtonePlayer.getInstance().play(context, Uri.parse(getRingUri()), false);
            } catch (Exception e1) {
                try {
                    RingtonePlayer.getInstance().play(getRingPath(), false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();
            }
        }
    }

    public String resolveRingName(Context context) {
        return RingtonePlayer.getInstance().getRingName(context, getRingUri(), getRingPath());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeadline() {
        // A deadline of 0 is replaced on first read with now plus 60000 ms and then kept, so
        // repeated reads agree. A deadline already set, such as an SMS timestamp, is returned
        // unchanged.
        if (this.deadline == 0) {
            this.deadline = System.currentTimeMillis() + 1 * 60000;
        }

        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getName() {
        return "" + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return "" + number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBody() {
        return "" + body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSubject() {
        return "" + subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getSmsOrMms() {
        return smsOrMms;
    }

    public void setSmsOrMms(int smsOrMms) {
        this.smsOrMms = smsOrMms;
    }

    public String getAttachmentUri() {
        return "" + attachmentUri;
    }

    public void setAttachmentUri(String attachmentUri) {
        this.attachmentUri = attachmentUri;
    }

    public String getAttachmentPath() {
        return "" + attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public int getMmsType() {
        return mmsType;
    }

    public void setMmsType(int mmsType) {
        this.mmsType = mmsType;
    }

    public int getTimeSelect() {
        return timeSelect;
    }

    public void setTimeSelect(int timeSelect) {
        this.timeSelect = timeSelect;
    }

    public boolean getRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Unlike the other string getters, this returns the field as is, so a null set here reads back
     * as null.
     */
    public String getRingUri() {
        return ringUri;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public String getRingPath() {
        return ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }
}
