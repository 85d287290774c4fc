/*
 * Checks the scoring parts of the on-device recorder one at a time. DriveEvent scores a single
 * event from its type and intensity against default ScoreThresholds. DataSeries averages forces
 * over a moving window. EventTracker.calcGlobalScore turns scored events and a distance into
 * scores per category and a total. The expected numbers pin down the thresholds: no points at 100
 * or at 400, bands in between, and weighting that begins above 10 km.
 */
package com.dalnetix.drivesmart.recorder;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.recorder.eventRefinement.DataSeries;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The scoring rules of the on-device algorithm: the averaged force, the force bands
 * of an event and the weighting of a trip's points by its distance.
 */
@RunWith(AppTestRunner.class)
public class EventScoringTest {

    /**
     * The event is scored at once against fresh default thresholds, so its points depend only on
     * its type and intensity.
     */
    private static DriveEvent event(int type, double intensity) {
        DriveEvent event = new DriveEvent();
        event.setType(type);
        event.setIntensity(intensity);
        event.calculateScore(new ScoreThresholds());
        return event;
    }

    @Test
    public void forceBandsScoreOnlyBetweenForceAndFreeMovementThresholds() {
        // Each intensity pairs with its points: 100 gives 0, 101 already gives 1, 300 and 399 give
        // 15, and 400 drops back to 0.
        double[] intensities = {100, 101, 140, 180, 220, 260, 300, 399, 400};
        double[] points = {0, 1, 2, 3, 6, 10, 15, 15, 0};
        // Every case uses a type-1 event and compares its total points with zero tolerance.
        for (int i = 0; i < intensities.length; i++)
            assertEquals("intensity " + intensities[i], points[i], event(1, intensities[i]).getTotalP(), 0);
    }

    @Test
    public void forceIsTheMeanOfTheLastFiveSamples() {
        DataSeries series = new DataSeries();
        // Six samples overflow a window of five, so the leading 300 is pushed out before the
        // average is read.
        for (float force : new float[]{300, 0, 0, 0, 0, 100})
            series.addNewAcc(force);
        // The first sample has left the window: (0 + 0 + 0 + 0 + 100) / 5.
        assertEquals(20, series.getLastMAvg(), 0.001);
    }

    @Test
    public void pointsAreWeightedByDistanceFrom10Km() {
        ArrayList<DriveEvent> events = new ArrayList<>(Arrays.asList(
                event(1, 300), event(2, 220), event(3, 180), event(4, 260)));

        // Under 10 km the factor is 1: acceleration 15, turns 6 + 3, braking 10 points.
        Scores scores = new EventTracker().calcGlobalScore(5, events);
        assertEquals(85, scores.getAcceleration().intValue());
        assertEquals(91, scores.getTurns().intValue());
        assertEquals(90, scores.getBraking().intValue());
        // The total is the sum of the three categories: 85 + 91 + 90 = 266.
        assertEquals(266, scores.getTotal().intValue());

        // At 20 km the factor is 10 / 20: 100 - 7.5, 100 - 4.5 and 100 - 5, truncated.
        scores = new EventTracker().calcGlobalScore(20, events);
        assertEquals(92, scores.getAcceleration().intValue());
        assertEquals(95, scores.getTurns().intValue());
        assertEquals(95, scores.getBraking().intValue());
        // The expected 282 is the sum of the truncated scores 92 + 95 + 95, one less than 92.5 +
        // 95.5 + 95.
        assertEquals(282, scores.getTotal().intValue());
    }
}
