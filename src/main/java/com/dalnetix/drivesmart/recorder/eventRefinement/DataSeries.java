/*
 * Keeps the running sensor history for event refinement: raw acceleration with a five-sample
 * moving average, plus speed and heading samples that each carry their change from the previous
 * sample. A second, time-delayed set of lists is filled only by updateTimeDelayedDataSeries, which
 * snapshots the latest moving average with a heading and a speed. The query methods read the
 * newest entries, or scan the last N delayed entries for spans and peaks, and return 0 or null
 * when there is too little data.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import java.util.ArrayList;
import java.util.List;

public class DataSeries {

    /**
     * Nothing in this class removes entries, so every list grows with each sample for the life of
     * the object.
     */
    ArrayList<Float> acc = new ArrayList<Float>();
    ArrayList<Float> accMAvg = new ArrayList<Float>();
    ArrayList<SpeedData> speeds = new ArrayList<>();
    ArrayList<HeadingData> headings = new ArrayList<>();

    ArrayList<Float> timeDelayedAcc = new ArrayList<Float>();
    ArrayList<SpeedData> timeDelayedSpeeds = new ArrayList<>();
    ArrayList<HeadingData> timeDelayedHeadings = new ArrayList<>();

    public DataSeries() {

    }

    /**
     * The new value is added before averaging, so the window includes it: with acc 2, 4, 6 the
     * stored average is 4. Once six or more values exist, only the last five count.
     */
    public void addNewAcc(Float newAcc) {
        this.acc.add(newAcc);
        if (accMAvg.size() == 0)
            accMAvg.add(newAcc);
        else
            accMAvg.add(getSeriesAvg(acc, 5));
    }

    /**
     * The increment is the previous speed minus the new one, so a drop is positive: 50 then 42
     * stores 8, and 42 then 50 stores -8. A null speed counts as 0 for the increment but is stored
     * as null. The first sample keeps whatever increment SpeedData starts with, and that value is
     * returned.
     */
    public Double addNewSpeed(Double speed) {
        SpeedData newSpeedingData = new SpeedData(speed);
        if (speeds.size() == 0)
            speeds.add(newSpeedingData);
        else {
            SpeedData lastSpeedingData = speeds.get(speeds.size() - 1);
            Double ls = lastSpeedingData.getSpeed();
            if (ls == null)
                ls = 0.;
            Double ns = speed;
            if (ns == null)
                ns = 0.;
            Double incspeed = ls - ns;
            newSpeedingData.setIncrement(incspeed);
            speeds.add(newSpeedingData);
        }
        return newSpeedingData.getIncrement();
    }

    /**
     * Same rule as addNewSpeed, applied to the time-delayed speed list.
     */
    public Double addNewTimeDelayedSpeed(Double speed) {
        SpeedData newSpeedingData = new SpeedData(speed);
        if (timeDelayedSpeeds.size() == 0)
            timeDelayedSpeeds.add(newSpeedingData);
        else {
            SpeedData lastSpeedingData = timeDelayedSpeeds.get(timeDelayedSpeeds.size() - 1);
            Double ls = lastSpeedingData.getSpeed();
            if (ls == null)
                ls = 0.;
            Double ns = speed;
            if (ns == null)
                ns = 0.;
            Double incspeed = ls - ns;
            newSpeedingData.setIncrement(incspeed);
            timeDelayedSpeeds.add(newSpeedingData);
        }
        return newSpeedingData.getIncrement();
    }


    /**
     * Unlike the speed methods, this one passes null headings straight to
     * HeadingUtil.getDifferenceHeading to get the change from the previous heading.
     */
    public Double addNewHeading(Double heading) {
        HeadingData newHeadingData = new HeadingData(heading);
        if (headings.size() == 0)
            headings.add(newHeadingData);
        else {
            HeadingData lastHeadingData = headings.get(headings.size() - 1);
            Double ls = lastHeadingData.getHeading();
            Double incheading =  HeadingUtil.getDifferenceHeading(ls, heading);
            newHeadingData.setIncrement(incheading);
            headings.add(newHeadingData);
        }
        return newHeadingData.getIncrement();
    }

    public Double addNewTimeDelayedHeading(Double heading) {
        HeadingData newHeadingData = new HeadingData(heading);
        if (timeDelayedHeadings.size() == 0)
            timeDelayedHeadings.add(newHeadingData);
        else {
            HeadingData lastHeadingData = timeDelayedHeadings.get(timeDelayedHeadings.size() - 1);
            Double ls = lastHeadingData.getHeading();
            Double incheading =  HeadingUtil.getDifferenceHeading(ls, heading);
            newHeadingData.setIncrement(incheading);
            timeDelayedHeadings.add(newHeadingData);
        }
        return newHeadingData.getIncrement();
    }

    /**
     * Returns 0 before any acceleration has been added, so delayed snapshots taken early hold 0.
     */
    public Float getLastMAvg() {
        Float result = 0.f;
        if (accMAvg.size() >= 1) {
            result = accMAvg.get(accMAvg.size() - 1);
        }
        return result;
    }


    /**
     * The window holds the last lastPositions values: with 10 values and lastPositions 5 it
     * averages indexes 5 to 9. Callers add before averaging, so the list is never empty here.
     */
    private Float getSeriesAvg(List<Float> list, Integer lastPositions) {
        int end = list.size() - 1;
        int start = end - lastPositions + 1;
        if (start < 0) start = 0;
        if (end < 0) end = 0;

        float val = 0;
        int c = 0;
        for (int i = start; i <= end; i++) {
            val += list.get(i);
            c++;
        }
        return val / c;
    }

    /**
     * An empty list, or any exception while reading the newest increment, gives 0.
     */
    public Double getLastTimeDelayedHeadingIncrement() {
        int size = timeDelayedHeadings.size();
        if (size >= 1) {
            try {
                return timeDelayedHeadings.get(size - 1).getIncrement().doubleValue();
            } catch (Exception e) {

            }
        }
        return 0.;
    }

    public Double getLastTimeDelayedSpeedIncrement() {
        int size = timeDelayedSpeeds.size();
        if (size >= 1) {
            try {
                return timeDelayedSpeeds.get(size - 1).getIncrement().doubleValue();
            } catch (Exception e) {

            }
        }
        return 0.;
    }

    /**
     * Returns the span between the lowest and highest of the last `events` headings, measured with
     * HeadingUtil.getDifferenceHeading. Null entries count as 0, and fewer than `events` stored
     * headings gives 0.
     */
    public Double getLastTimeDelayedHeadingIncrement(int events) {
        Double min = 0., max = 0.;
        Double incr = 0.;
        int size = timeDelayedHeadings.size();
        if (size >= events) {
            for (int i = 1; i <= events; i++) {
                HeadingData headingData = timeDelayedHeadings.get(size - i);
                Double heading = headingData != null && headingData.getHeading() != null ? headingData.getHeading() : 0.;
                if (i == 1) {
                    min = heading;
                    max = heading;
                } else {
                    if (heading > max)
                        max = heading;
                    if (heading < min)
                        min = heading;
                }
            }
            incr =  HeadingUtil.getDifferenceHeading(min, max);
        }
        return incr;
    }

    /**
     * Returns the spread of the last `events` speeds: speeds 40, 35, 48 with events 3 give 48 - 35
     * = 13. Null speeds count as 0. Fewer stored samples than `events` gives 0, and so does events
     * 0, because the loop never runs.
     */
    public Double getLastTimeDelayedSpeedIncrement(int events) {
        Double min = 0., max = 0.;
        Double incr = 0.;
        int size = timeDelayedSpeeds.size();
        if (size >= events) {
            for (int i = 1; i <= events; i++) {
                SpeedData speedData = timeDelayedSpeeds.get(size - i);
                Double speed = speedData != null && speedData.getSpeed() != null ? speedData.getSpeed() : 0.;
                if (i == 1) {
                    min = speed;
                    max = speed;
                } else {
                    if (speed > max)
                        max = speed;
                    if (speed < min)
                        min = speed;
                }
            }
            incr = max - min;
        }
        return incr;
    }


    public SpeedData getLastSpeed() {
        int size = speeds.size();
        if (size >= 1) {
            try {
                return speeds.get(size - 1);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public HeadingData getLastHeading() {
        int size = headings.size();
        if (size >= 1) {
            try {
                return headings.get(size - 1);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public SpeedData getLastTimeDelayedSpeed() {
        int size = timeDelayedSpeeds.size();
        if (size >= 1) {
            try {
                return timeDelayedSpeeds.get(size - 1);
            } catch (Exception e) { }
        }
        return null;
    }

    public HeadingData getLastTimeDelayedHeading() {
        int size = timeDelayedHeadings.size();
        if (size >= 1) {
            try {
                return timeDelayedHeadings.get(size - 1);
            } catch (Exception e) { }
        }
        return null;
    }


    /**
     * Returns null rather than 0 when no delayed snapshot exists, so callers must check for null.
     */
    public Double getLastTimeDelayedAcceleration() {
        int size = timeDelayedAcc.size();
        if (size >= 1) {
            try {
                return Double.valueOf(timeDelayedAcc.get(size - 1));
            } catch (Exception e) { }
        }
        return null;
    }


    /**
     * Each call appends exactly one entry to each delayed list, which keeps their indexes aligned.
     */
    public void updateTimeDelayedDataSeries(Double heading,Double speed) {
        timeDelayedAcc.add(getLastMAvg());
        addNewTimeDelayedHeading(heading);
        addNewTimeDelayedSpeed(speed);
    }

    /**
     * Returns the peak of the last `events` delayed moving averages: 120, 180, 150 with events 3
     * give 180. Fewer stored entries than `events` gives 0.
     */
    public Double getMaxTimeDelayedForce(Integer events) {
        Double max = 0.;
        int size = timeDelayedAcc.size();
        if (size >= events) {
            for (int i = 1; i <= events; i++) {
                Double acc = Double.valueOf(timeDelayedAcc.get(size - i));
                Double force = acc != null ? acc : 0;
                if (i == 1) {
                    max = force;
                } else {
                    if (force > max)
                        max = force;
                }
            }
        }
        return max;
    }

}
