/*
 * Holds the force bounds and point values for the seven scoring bands that
 * DriveEvent.calculateScore reads. The lowest and highest bounds start from
 * RefinementConfiguration's force and free-movement thresholds. recalculateScoreThresholds
 * replaces those two bounds and spaces the five middle bounds evenly between them.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import com.dalnetix.drivesmart.security.Debugger;

public class ScoreThresholds {

    /**
     * Points awarded per band rise with force. calculateScore adds them to p1, and to p2 for the
     * top band.
     */
    Double threshold20Points = 1.;
    Double threshold30Points = 2.;
    Double threshold40Points = 3.;
    Double threshold50Points = 6.;
    Double threshold60Points = 10.;
    Double threshold70Points = 15.;
    Double threshold80Points = 20.;

    /**
     * The lower force bound of each band. The else-if chain in calculateScore relies on these
     * rising from the 20 value to the 80 value; the defaults are 100, 140, 180, 220, 260, 300 and
     * 400.
     */
    Double threshold20ForceValue = new Double(RefinementConfiguration.FORCE_THRESHOLD);
    Double threshold30ForceValue = 140d;
    Double threshold40ForceValue = 180d;
    Double threshold50ForceValue = 220d;
    Double threshold60ForceValue = 260d;
    Double threshold70ForceValue = 300d;
    Double threshold80ForceValue = new Double(RefinementConfiguration.FREE_MOVEMENT_THRESHOLD);

    public ScoreThresholds() {
    }

    public Double getThreshold20ForceValue() {
        return threshold20ForceValue;
    }

    public void setThreshold20ForceValue(Double threshold20ForceValue) {
        this.threshold20ForceValue = threshold20ForceValue;
    }

    public Double getThreshold30ForceValue() {
        return threshold30ForceValue;
    }

    public void setThreshold30ForceValue(Double threshold30ForceValue) {
        this.threshold30ForceValue = threshold30ForceValue;
    }

    public Double getThreshold40ForceValue() {
        return threshold40ForceValue;
    }

    public void setThreshold40ForceValue(Double threshold40ForceValue) {
        this.threshold40ForceValue = threshold40ForceValue;
    }

    public Double getThreshold50ForceValue() {
        return threshold50ForceValue;
    }

    public void setThreshold50ForceValue(Double threshold50ForceValue) {
        this.threshold50ForceValue = threshold50ForceValue;
    }

    public Double getThreshold60ForceValue() {
        return threshold60ForceValue;
    }

    public void setThreshold60ForceValue(Double threshold60ForceValue) {
        this.threshold60ForceValue = threshold60ForceValue;
    }

    public Double getThreshold70ForceValue() {
        return threshold70ForceValue;
    }

    public void setThreshold70ForceValue(Double threshold70ForceValue) {
        this.threshold70ForceValue = threshold70ForceValue;
    }

    public Double getThreshold80ForceValue() {
        return threshold80ForceValue;
    }

    public void setThreshold80ForceValue(Double threshold80ForceValue) {
        this.threshold80ForceValue = threshold80ForceValue;
    }

    public Double getThreshold20Points() {
        return threshold20Points;
    }

    public void setThreshold20Points(Double threshold20Points) {
        this.threshold20Points = threshold20Points;
    }

    public Double getThreshold30Points() {
        return threshold30Points;
    }

    public void setThreshold30Points(Double threshold30Points) {
        this.threshold30Points = threshold30Points;
    }

    public Double getThreshold40Points() {
        return threshold40Points;
    }

    public void setThreshold40Points(Double threshold40Points) {
        this.threshold40Points = threshold40Points;
    }

    public Double getThreshold50Points() {
        return threshold50Points;
    }

    public void setThreshold50Points(Double threshold50Points) {
        this.threshold50Points = threshold50Points;
    }

    public Double getThreshold60Points() {
        return threshold60Points;
    }

    public void setThreshold60Points(Double threshold60Points) {
        this.threshold60Points = threshold60Points;
    }

    public Double getThreshold70Points() {
        return threshold70Points;
    }

    public void setThreshold70Points(Double threshold70Points) {
        this.threshold70Points = threshold70Points;
    }

    public Double getThreshold80Points() {
        return threshold80Points;
    }

    public void setThreshold80Points(Double threshold80Points) {
        this.threshold80Points = threshold80Points;
    }

    /**
     * Only the force bounds change; the point values keep their current settings. With inputs 100
     * and 400 the step is 50, giving middle bounds of 150, 200, 250, 300 and 350. A movThreshold
     * below forceThreshold makes the step negative, so the bounds no longer rise. Equal inputs
     * leave no intensity strictly between them, so none scores.
     */
    public void recalculateScoreThresholds(Double forceThreshold, Double movThreshold){
        setThreshold20ForceValue(forceThreshold);
        setThreshold80ForceValue(movThreshold);
        // Splits the range between min and max force into six equal steps
        double parcial = (getThreshold80ForceValue()-getThreshold20ForceValue())/6d;
        Debugger.debug("Pat", "parcial --> " + parcial);
        setThreshold30ForceValue(getThreshold20ForceValue()+parcial);
        setThreshold40ForceValue((parcial*2)+getThreshold20ForceValue());
        setThreshold50ForceValue((parcial*3)+getThreshold20ForceValue());
        setThreshold60ForceValue((parcial*4)+getThreshold20ForceValue());
        setThreshold70ForceValue((parcial*5)+getThreshold20ForceValue());
        Debugger.debug("Pat", "*************");
        Debugger.debug("Pat", "Min -> " + getThreshold20ForceValue());
        Debugger.debug("Pat", "" + getThreshold30ForceValue());
        Debugger.debug("Pat", "" + getThreshold40ForceValue());
        Debugger.debug("Pat", "" + getThreshold50ForceValue());
        Debugger.debug("Pat", "" + getThreshold60ForceValue());
        Debugger.debug("Pat", "" + getThreshold70ForceValue());
        Debugger.debug("Pat", "Max -> " + getThreshold80ForceValue());
    }

}
