/*
 * Body posted by GkidsService.punch that carries only the schedule_id given to its constructor.
 */
package com.fenratia.gkid.network.gkid;

public class PunchReq {

    /**
     * schedule_id : string
     */

    private String schedule_id;

    public PunchReq(String schedule_id) {
        setSchedule_id(schedule_id);
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }
}
