/*
 * Turns a stream of scaled motion samples into discrete driving events and per-category scores.
 * addMotionData hands each sample's turn, brake and acceleration magnitudes to watchAccel, which
 * tracks a peak in one Record per category while the magnitude stays over the lowest warning
 * threshold. When it drops back, watchAccel scores the peak, adds the score to that record's P1 or
 * P2 and notifies the listener. calcGlobalScore turns those totals, or totals summed from a list
 * of DriveEvent objects, into 0 to 100 scores per category. A listener should be set before any
 * event can close, because watchAccel calls it directly.
 */
package com.dalnetix.drivesmart.recorder;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.model.Score;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;

import java.util.ArrayList;

class EventTracker implements Constants
{
    public interface ScoreWatcherListener
    {
        /**
         * Called once for each closed event whose peak earned a score above zero, on the same
         * thread that called addMotionData.
         */
        void dataExceededThreshold(EventData info);
    }

    /**
     * Holds one category's open event plus its running score totals; this class only ever adds to
     * P1 and P2 and never resets them.
     */
    public class Record
    {
        private DriveRecorder.WarningType type;
        /**
         * Largest magnitude seen in the open event; set back to 0 when the event closes so the
         * next event starts fresh.
         */
        private float maxValue;
        /**
         * True if the previous sample kept the event open; the change from true to false is what
         * closes an event.
         */
        private boolean watching;
        /**
         * Sign of the sample that set maxValue, used to sign the reported maxValueLevel.
         */
        private boolean peakPositive;
        private float P1; //scores weighted by distance
        private float P2; //top-level scores, not weighted

        private Record(DriveRecorder.WarningType type)
        {
            this.type = type;
        }
    }

    private static final String TAG = "EventTracker";
    private ScoreWatcherListener listener;
    //TURNS
    private EventTracker.Record recordTurn;
    //BRAKE
    private EventTracker.Record recordBrake;
    //ACCEL
    private EventTracker.Record recordAccel;

    public EventTracker()
    {
        recordTurn = new Record(DriveRecorder.WarningType.WarningTypeTurn);
        recordBrake = new Record(DriveRecorder.WarningType.WarningTypeBrake);
        recordAccel = new Record(DriveRecorder.WarningType.WarningTypeAcceleration);
    }

    public void setListener(ScoreWatcherListener listener)
    {
        this.listener = listener;
    }

    private static final float MINIMUM_SPEED = Config.MIN_SPEED;

    // analyze motion data and calls event if limit exceeded
    public void addMotionData(DriveData motionData, double speed, double distance)
    {
        //turns
        watchAccel(Math.abs(motionData.scaledTurn), speed, distance, recordTurn, motionData.scaledTurnSigned > 0);

        //brakes
        watchAccel(motionData.scaledBrake, speed, distance, recordBrake, true);

        //acceleration
        watchAccel(motionData.scaledAccel, speed, distance, recordAccel, true);
    }

    //turn, brake, acceleration
    private void watchAccel(double accelMag, double speed, double distance, Record record, boolean positive)
    {
        // Only the lowest threshold opens or sustains an event; which level was reached is decided
        // later from the peak alone.
        boolean thresholdExceeded = accelMag >= WARNING_LEVEL_THRESHOLD_ARRAY[0];
        // Unless Config.DISABLE_MIN_SPEED is set, a slow sample counts as not exceeding, so
        // slowing below MINIMUM_SPEED in the middle of an event also closes it.
        boolean belowSpeed = !Config.DISABLE_MIN_SPEED && speed < MINIMUM_SPEED;
        boolean startWatching = thresholdExceeded && !belowSpeed;
        if (thresholdExceeded && belowSpeed)
        {
            Debugger.debug(TAG, String.format("Event at %f m/s ignored", speed));
        }

        if (startWatching)
        {
            // The sign is taken on the first sample of an event or whenever a new peak appears, so
            // it follows the sample that produced maxValue.
            if (!record.watching || accelMag > record.maxValue)
            {
                record.peakPositive = positive;
            }
            record.maxValue = (float) Math.max(record.maxValue, accelMag);
        }
        else if (record.watching)
        {
            // Reached only on the first sample after an open event, so the peak is scored exactly
            // once.
            float score = scoreForAcceleration(record.maxValue);
            if (score > 0)
            {
                //top-level scores go to P2, the rest to P1
                if(score == WARNING_LEVEL_SCORE_ARRAY[WARNING_LEVEL_SCORE_ARRAY.length - 1]){
                    record.P2 += score;
                }
                else{
                    record.P1 += score;
                }

                EventData info = new EventData();
                info.time = System.currentTimeMillis();
                info.eventLevel = UtilsAlgorithm.checkLevelForAcceleration(record.maxValue, null);

                // Only turns pass a real sign, taken from the signed turn value at the peak. Brakes
                // and accelerations are always reported as positive.
                if (record.peakPositive)
                {
                    info.maxValueLevel = record.maxValue;
                }
                else
                {
                    info.maxValueLevel = -record.maxValue;
                }

                info.eventType = record.type;
                info.acceleration = record.maxValue;
                info.score = score;
                info.distance = distance;

                Debugger.debug(TAG, String.format("dataExceededThreshold: level=%s, type=%s, accel=%f, score=%f", info.eventLevel, info.eventType, info.acceleration, info.score));
                listener.dataExceededThreshold(info);
            }
            else
            {
                Debugger.debug(TAG, "Low level event ignored");
            }

            // Resetting here matters because the next event's first sample compares against
            // maxValue through Math.max.
            record.maxValue = 0;
        }

        // Updated last so that on the next call the else branch can still see that an event was
        // open.
        record.watching = startWatching;
    }

    private float scoreForAcceleration(double maxData)
    {
        // Walks from the highest index down and returns the score of the first threshold the peak
        // meets. The threshold array must have at least as many entries as the score array.
        for (int i = WARNING_LEVEL_SCORE_ARRAY.length - 1; i >= 0; i--)
        {
            if (maxData >= WARNING_LEVEL_THRESHOLD_ARRAY[i])
            {
                return WARNING_LEVEL_SCORE_ARRAY[i];
            }
        }

        // A peak below every threshold scores 0, which watchAccel treats as a low-level event and
        // does not report.
        return 0;
    }

    public Score calcGlobalScore(double distance)
    {
        Debugger.debug(TAG, String.format("distance=%f", distance));

        // Trips shorter than 10 use a factor of 1, which also avoids dividing by zero. For
        // example, 50 gives 10 / 50 = 0.2, so longer trips shrink the weight of P1.
        double d = distance < 10 ? 1 : (10 / distance);
        Debugger.debug(TAG, String.format("d=%f", d));

        int turn = (int) globalScoreForRecord(recordTurn.P1, recordTurn.P2, d);
        int brake = (int) globalScoreForRecord(recordBrake.P1, recordBrake.P2, d);
        int acc = (int) globalScoreForRecord(recordAccel.P1, recordAccel.P2, d);

        // Each part is at most 100, so the global score ranges from 0 to 300.
        int global = turn + brake + acc;

        Score score = new Score();
        score.setTurns(turn);
        score.setBraking(brake);
        score.setAcceleration(acc);
        score.setGlobal(global);

        Debugger.debug(TAG, String.format("turn=%d, brake=%d, accel=%d, global=%d", turn, brake, acc, global));

        return score;
    }

    public Scores calcGlobalScore(double distance, ArrayList<DriveEvent> events)
    {
        float turn_P1 = 0;
        float turn_P2 = 0;
        int turn_global;
        float accel_P1 = 0;
        float accel_P2 = 0;
        int accel_global;
        float brake_P1 = 0;
        float brake_P2 = 0;
        int brake_global;

        Debugger.debug(TAG, String.format("distance=%f", distance));

        double d = distance < 10 ? 1 : (10 / distance);
        Debugger.debug(TAG, String.format("d=%f", d));

        for (int i = 0; i < events.size(); i++)
        {
            DriveEvent event = events.get(i);

            Debugger.debug("sumatorio","------------------------");

            // Type codes 2 and 3 both add to the turn totals, and any code other than 1 to 4 is
            // skipped without effect.
            switch (event.getType())
            {
                case 1: //acceleration
                    accel_P1+=event.getP1();
                    accel_P2+=event.getP2();

                    Debugger.debug("sumatorio", "parcial: " + event.getP1() + " - " + event.getP2());
                    Debugger.debug("sumatorio", "sumatorio accel: " + accel_P1 + " - " + accel_P2);
                    break;
                case 2: //turn
                    turn_P1+=event.getP1();
                    turn_P2+=event.getP2();

                    Debugger.debug("sumatorio", "parcial: " + event.getP1() + " - " + event.getP2());
                    Debugger.debug("sumatorio", "sumatorio turns: " + turn_P1 + " - " + turn_P2);
                    break;
                case 3: //turn
                    turn_P1+=event.getP1();
                    turn_P2+=event.getP2();

                    Debugger.debug("sumatorio", "parcial: " + event.getP1() + " - " + event.getP2());
                    Debugger.debug("sumatorio", "sumatorio turns: " + turn_P1 + " - " + turn_P2);
                    break;
                case 4: //brake
                    brake_P1+=event.getP1();
                    brake_P2+=event.getP2();

                    Debugger.debug("sumatorio", "parcial: " + event.getP1() + " - " + event.getP2());
                    Debugger.debug("sumatorio", "sumatorio brake: " + brake_P1 + " - " + brake_P2);
                    break;
            }
        }

        Debugger.debug("sumatorio","**************************");

        turn_global = (int) globalScoreForRecord(turn_P1, turn_P2, d);
        Debugger.debug("sumatorio", "TOTAL turns: " + turn_global);


        brake_global = (int) globalScoreForRecord(brake_P1, brake_P2, d);
        Debugger.debug("sumatorio", "TOTAL brake: " + brake_global);

        accel_global = (int) globalScoreForRecord(accel_P1, accel_P2, d);
        Debugger.debug("sumatorio", "TOTAL accel: " + accel_global);

        int global = turn_global + brake_global + accel_global;

        Debugger.debug("sumatorio", "TOTAL: " + global);
        Scores final_scores = new Scores();

        final_scores.setTurns(turn_global);
        final_scores.setBraking(brake_global);
        final_scores.setAcceleration(accel_global);
        final_scores.setTotal(global);

        return final_scores;
    }

    private double globalScoreForRecord(float P1, float P2, double d)
    {
        Debugger.debug("sumatorio", "-- APLICAMOS DISTANCIA --> " + d);
        // Only P1 is scaled by distance. For example, with d = 0.2, P1 = 20 and P2 = 30, n = 4 +
        // 30 = 34 and the result is 66, and any n of 100 or more gives 0.
        double n = (d * P1) + (P2);
        Debugger.debug(TAG, String.format("n=%f", n));
        return Math.max(0, 100 - n);
    }
}
