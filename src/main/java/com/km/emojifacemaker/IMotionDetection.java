package com.km.emojifacemaker;

/**
 * Callers pass frame dimensions with the data; getPrevious exposes the last frame kept.
 */
public interface IMotionDetection 
{
	//Returns the previous image data
    int[] getPrevious();
    
    //Detects motion in data
    boolean detect(int[] data, int width, int height);
}
