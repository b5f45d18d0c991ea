/*
 * Static helpers for a flat float array of interleaved x,y pairs, where start is the id of the
 * point stored in the first pair; point 57 with start 55 has x at index 4 and y at 5. addToPoint
 * always assumes start 1.
 */
package com.velvitia.base.faceinfo;

public class PointArrays   {
    public static void setX(float[] array, int pointID,int start,float val) {
        array[(pointID - start) * 2] = val;
    }
    public static void setY(float[] array, int pointID,int start,float val) {
        array[(pointID - start) * 2 + 1] = val;
    }
    public static float getX(float[] array, int pointID,int start) {
        return array[(pointID - start) * 2];
    }
    public static float getY(float[] array, int pointID,int start) {
        return array[(pointID - start) * 2 + 1];
    }
    public static void addToPoint(float[] array,int pointID,float x,float y) {
        array[(pointID - 1) * 2]+=x;
        array[(pointID - 1) * 2 + 1]+=y;
    }

}
