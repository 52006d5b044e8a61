/*
 * Carries a summary of counters as ints plus today_done as a String, each read or written directly
 * by its accessor with no checks or derived values.
 */
package com.fenratia.gkid.network.gkid;

public class GillySummaryRsp {

    /**
     * The int counters default to 0 when never set, so a 0 cannot tell a real zero from a missing
     * value.
     */
    private int schedule_done;
    private int mouth_open_total;
    /**
     * A String, unlike the other fields, so it must be parsed before any numeric use.
     */
    private String today_done;
    private int gilly_ticket;
    private int schedule_effective;
    private int words_learned;

    public int getSchedule_done() {
        return schedule_done;
    }

    public void setSchedule_done(int schedule_done) {
        this.schedule_done = schedule_done;
    }

    public int getMouth_open_total() {
        return mouth_open_total;
    }

    public void setMouth_open_total(int mouth_open_total) {
        this.mouth_open_total = mouth_open_total;
    }

    public String getToday_done() {
        return today_done;
    }

    public void setToday_done(String today_done) {
        this.today_done = today_done;
    }

    public int getGilly_ticket() {
        return gilly_ticket;
    }

    public void setGilly_ticket(int gilly_ticket) {
        this.gilly_ticket = gilly_ticket;
    }

    public int getSchedule_effective() {
        return schedule_effective;
    }

    public void setSchedule_effective(int schedule_effective) {
        this.schedule_effective = schedule_effective;
    }

    public int getWords_learned() {
        return words_learned;
    }

    public void setWords_learned(int words_learned) {
        this.words_learned = words_learned;
    }
}
