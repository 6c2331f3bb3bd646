/*
 * Holds one call-log entry: id, name, number, type, timestamp and message. Each constructor first
 * sets empty strings and the current time, then overwrites them with its arguments. Fields a
 * constructor does not take keep those starting values.
 */
package com.midedor.fake.call.model;

public class CallRecord {

    private long id;
    private String name;
    private String number;
    private int type;
    private long timestamp;
    private String message;

    /**
     * type is left at Java's default 0, and the timestamp is the construction time.
     */
    public CallRecord(long id) {
        this.name = "";
        this.number = "";
        this.timestamp = System.currentTimeMillis();
        this.message = "";

        setId(id);
    }

    public CallRecord(long id, String name, String number, long timestamp) {
        this.name = "";
        this.number = "";
        this.timestamp = System.currentTimeMillis();
        this.message = "";

        setId(id);
        setName(name);
        setNumber(number);
        setTimestamp(timestamp);
        // The four-argument form fixes type at 0, while the six-argument form takes type as a
        // parameter.
        setType(0);
    }

    public CallRecord(long id, String name, String number, long timestamp, String message, int type) {
        this.name = "";
        this.number = "";
        this.timestamp = System.currentTimeMillis();
        this.message = "";

        setId(id);
        setName(name);
        setNumber(number);
        setTimestamp(timestamp);
        setType(type);
        setMessage(message);
    }

    /**
     * Prepending "" turns a null name into the text "null" rather than returning null.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return "" + message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
