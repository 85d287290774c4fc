package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * Trip score of the refined algorithm: one score per category and their total. All are 0
 * until set.
 */
public class Scores {

    Integer turns = 0;
    Integer braking = 0;
    Integer acceleration = 0;
    Integer total = 0;

    public Scores() {
    }

    public Integer getTurns() {
        return turns;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }

    public Integer getBraking() {
        return braking;
    }

    public void setBraking(int braking) {
        this.braking = braking;
    }

    public Integer getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
