package com.gardavia.photoslide.view;

// Told what happens to a MarkerView: touch, focus and arrow keys
public interface MarkerListener {

    void markerTouchStart(float x);

    void markerTouchMove(MarkerView marker, float x);

    void markerTouchEnd(MarkerView marker);

    void markerLeft(MarkerView marker, int velocity);

    void markerRight(MarkerView marker, int velocity);

    void markerKeyUp();

    void markerFocus(MarkerView marker);
}
