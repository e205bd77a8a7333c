// Stand-in for com.google.android.gms.vision.Tracker (Google Play services vision, a host program
// on the device): follows one detected item over the frames; subclasses override what they need.
package com.google.android.gms.vision;

public class Tracker<T> {

    /**
     * The item is seen for the first time.
     */
    public void onNewItem(int id, T item) {
    }

    /**
     * The item is seen again in a later frame.
     */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /**
     * The item has left the view, or the processor was released.
     */
    public void onDone() {
    }
}
