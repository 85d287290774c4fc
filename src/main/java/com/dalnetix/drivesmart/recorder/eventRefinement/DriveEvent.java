/*
 * Models one detected driving event: start and finish times and coordinates, measures, increment,
 * intensity and a type code. calculateScore places the intensity into bands taken from
 * ScoreThresholds and adds points to p1 or p2, and getTotalP sums them. toString writes duration,
 * increment, peak, intensity and points as a pipe-separated line.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import android.location.Location;

import com.dalnetix.drivesmart.security.Debugger;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Represents a Driving event
 */
public class DriveEvent implements Serializable {

    /**
     * calculateScore fills these point tallies. totalP is only stored by setTotalP, while
     * getTotalP recomputes p1 + p2 on each call.
     */
    Double p1= 0.d;
    Double p2= 0.d;
    Double totalP= 0.d;

    public Double getTotalP() {
        return p1+p2;
    }

    public Double getP1() {
        return p1;
    }

    public Double getP2() {
        return p2;
    }

    public void setTotalP(Double totalP) {
        this.totalP = totalP;
    }

    Long startTime;
    Long finishTime;

    double startLatitude;
    double startLongitude;
    double finishLatitude;
    double finishLongitude;

    Double maxIncrement;

    Double startMeasure;
    Double endMeasure;
    Double Increment;
    Double Intensity;

    // 1 = acceleration, 2 = turn left, 3 = turn right, 4 = brake
    Integer type = 0;
    /**
     * Constructor
     */
    public DriveEvent() {
        // The start time defaults to the creation time in milliseconds since the epoch; the finish
        // time stays null until it is set.
        setStartTime(new Date().getTime());
    }


    /**
     * Gets the Start Time
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Sets the Start Time
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * Gets the Finish Time
     */
    public Long getFinishTime() {
        return finishTime;
    }

    /**
     * Sets the Finish Time
     */
    public void setFinishTime(Long stopTime) {
        this.finishTime = stopTime;
    }





    /**
     * A null location stores fixed fallback coordinates instead of leaving the fields at zero;
     * setFinishLocation does the same.
     */
    public void setStartLocation(Location location) {
        if (location != null) {
            setStartLatitude(location.getLatitude());
            setStartLongitude(location.getLongitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - Longitude --> " + getStartLongitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - latitude --> " + getStartLatitude());
        } else {
            setStartLatitude(41.350627);
            setStartLongitude(2.082402);
            Debugger.debug("Pat", "manageMagneticCompassChange - Longitude --> " + getStartLongitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - latitude --> " + getStartLatitude());
        }
    }

    public void setFinishLocation(Location location) {
        if (location!=null) {
            setFinishLongitude(location.getLongitude());
            setFinishLatitude(location.getLatitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - Longitude --> " + getFinishLongitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - latitude --> " + getFinishLatitude());
        } else {
            setFinishLatitude(41.349928);
            setFinishLongitude(2.083778);
            Debugger.debug("Pat", "manageMagneticCompassChange - Longitude --> " + getFinishLongitude());
            Debugger.debug("Pat", "manageMagneticCompassChange - latitude --> " + getFinishLatitude());
        }
    }


    /**
     * Each type code matches at most one check, so the result is that code's label, or "-" for 0
     * or any other code.
     */
    public String getTypeName(){
        String result="-";
        if (isTurningLeft())
            result="T.LEFT";
        if (isTurningRight())
            result="T.RIGHT";
        if (isAcceleration())
            result="ACCEL";
        if (isBraking())
            result="BRAKE";
        return result;
    }

    public Double getMaxIncrement() {
        return maxIncrement;
    }

    public void setMaxIncrement(Double maxIncrement) {
        this.maxIncrement = maxIncrement;
    }

    public Double getStartMeasure() {
        return startMeasure;
    }

    public void setStartMeasure(Double startMeasure) {
        this.startMeasure = startMeasure;
    }

    public Double getEndMeasure() {
        return endMeasure;
    }

    public void setEndMeasure(Double endMeasure) {
        this.endMeasure = endMeasure;
    }

    /**
     * Both times must be set; a null finish time throws when it is unboxed.
     */
    public Long getDuration() {
        return getFinishTime() - getStartTime();
    }

    public Double getIncrement() {
        return Increment;
    }

    public void setIncrement(Double increment) {
        Increment = increment;
    }

    public Double getIntensity() {
        return Intensity;
    }

    public void setIntensity(Double intensity) {
        Intensity = intensity;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isTurningLeft() {
        return type.intValue() == 2;
    }

    public boolean isTurningRight() {
        return type.intValue() == 3;
    }

    public boolean isAcceleration() {
        return type.intValue() == 1;
    }

    public boolean isBraking() {
        return type.intValue() == 4;
    }


    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getFinishLatitude() {
        return finishLatitude;
    }

    public void setFinishLatitude(double finishLatitude) {
        this.finishLatitude = finishLatitude;
    }

    public double getFinishLongitude() {
        return finishLongitude;
    }

    public void setFinishLongitude(double finishLongitude) {
        this.finishLongitude = finishLongitude;
    }





    /**
     * Only intensities strictly between the 20 and 80 force values score. The bounds are checked
     * from the highest down, and the first one the intensity reaches adds its points. With default
     * thresholds an intensity of 230 reaches 220 but not 260, adding 6 to p1. Points accumulate,
     * so a second call adds them again, and a null intensity throws.
     */
    public void calculateScore(ScoreThresholds scoreThresholds){
        if ((getIntensity() <scoreThresholds.getThreshold80ForceValue() && getIntensity() > scoreThresholds.getThreshold20ForceValue())) {
            if (getIntensity() >= scoreThresholds.getThreshold80ForceValue()){
                p2 += scoreThresholds.getThreshold80Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold70ForceValue()){
                p1 += scoreThresholds.getThreshold70Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold60ForceValue()){
                p1 += scoreThresholds.getThreshold60Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold50ForceValue()){
                p1 += scoreThresholds.getThreshold50Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold40ForceValue()){
                p1 += scoreThresholds.getThreshold40Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold30ForceValue()){
                p1 += scoreThresholds.getThreshold30Points();
            }
            else if (getIntensity() >= scoreThresholds.getThreshold20ForceValue()){
                p1 += scoreThresholds.getThreshold20Points();
            }
        } else {
            Debugger.debug("Pat", "NO LLEGA O PASA DEL LIMITE");
        }
        Debugger.debug("Pat", "-----------------------");
        Debugger.debug("Pat", "intensity --> " + getIntensity());
        Debugger.debug("Pat", "p1 --> " + p1);
        Debugger.debug("Pat", "p2 --> " + p2);
    }

    @Override
    public String toString() {
        DecimalFormat df=new DecimalFormat("#.#");

        // The duration is divided as a Long, so 2500 ms prints as 2. The pattern "#.#" keeps at
        // most one decimal. Increment, max increment and intensity must be non-null, or
        // DecimalFormat rejects them.
        StringBuffer result=new StringBuffer(df.format(getDuration()/1000)+"|");
        result.append(df.format(getIncrement()));
        result.append("("+df.format(getMaxIncrement())+")|");
        result.append(df.format(getIntensity())+"|");
        result.append(df.format(getTotalP()));
        return result.toString();
    }
}
