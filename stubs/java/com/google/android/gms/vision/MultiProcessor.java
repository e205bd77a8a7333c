// Stand-in for com.google.android.gms.vision.MultiProcessor (Google Play services vision, a host
// program on the device): gives every detected item its own Tracker, made by the factory.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gives each detected id a factory-made tracker: onNewItem first, onUpdate after, and onDone once
 * the id has been absent more than three frames running.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    // Frames an item may be missing before its tracker is done.
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final Map<Integer, TrackedItem<T>> trackedItems = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            TrackedItem<T> tracked = trackedItems.get(id);
            if (tracked == null) {
                Tracker<T> tracker = factory.create(item);
                if (tracker == null) {
                    continue;
                }
                tracked = new TrackedItem<>(tracker);
                trackedItems.put(id, tracked);
                tracker.onNewItem(id, item);
            } else {
                tracked.tracker.onUpdate(detections, item);
            }
            tracked.missedFrames = 0;
        }

        Iterator<Map.Entry<Integer, TrackedItem<T>>> it = trackedItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TrackedItem<T>> entry = it.next();
            // Unlike the Play services class, which calls the tracker's onMissing for each missed
            // frame, this stub only counts the gap.
            if (items.indexOfKey(entry.getKey()) < 0 && ++entry.getValue().missedFrames > MAX_GAP_FRAMES) {
                entry.getValue().tracker.onDone();
                it.remove();
            }
        }
    }

    @Override
    public void release() {
        for (TrackedItem<T> tracked : trackedItems.values()) {
            tracked.tracker.onDone();
        }
        trackedItems.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private static class TrackedItem<T> {
        final Tracker<T> tracker;
        int missedFrames;

        TrackedItem(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }
}
