/*
 * Keeps an ordered list of 2D points addressed by 1-based index, and derives midpoints, distances,
 * angles, packed float arrays and rotated copies from them. Every index-based method goes through
 * getPoint, which rejects indexes outside 1..size with a RuntimeException. Rotation packs x,y
 * pairs into a float array, maps them with an Android Matrix rotated about a pivot, and builds new
 * PointF objects, so the stored points stay put. scaleClamped, by contrast, changes the stored
 * points in place.
 */
package com.evmelio.face.mixo.faceinfo;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FacePoints {
    /**
     * Position 0 of the list holds face index 1.
     */
    ArrayList<PointF> points = new ArrayList<>();

    public FacePoints() {
    }

    public static PointF midpoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    public void addPoint(PointF point) {
        // Stores the caller's object itself, so scaleClamped later moves that same PointF.
        points.add(point);
    }

    public void addPoints(List<PointF> points) {
        for (PointF p : points) {
            // Copies each point, so later edits to the caller's objects do not reach the stored
            // ones.
            this.points.add(new PointF(p.x, p.y));
        }
    }

    public PointF getMidpoint(int i_p1, int i_p2) {
        return midpoint(getPoint(i_p1), getPoint(i_p2));
    }

    public void clear() {
        points.clear();
    }

    //draw each point as a small circle
    public void drawPoints(Canvas canvas, int color) {
        Paint pnt = new Paint();
        pnt.setColor(color);
        pnt.setStyle(Paint.Style.FILL_AND_STROKE);

        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, 5, pnt);
        }
    }

    public float distance(int idx1, int idx2) {
        PointF p1 = getPoint(idx1);
        PointF p2 = getPoint(idx2);

        double xpow = Math.pow((p1.x - p2.x), 2);
        double ypow = Math.pow((p1.y - p2.y), 2);
        double distance = Math.sqrt(xpow + ypow);
        return (float) distance;
    }

    public float subtract(float val2, float val1) {
        return val2 - val1;
    }

    // face_idx is 1-based
    public PointF getPoint(int face_idx) {
        // With 68 points the valid indexes are 1 to 68; 0 or 69 throws.
        if (face_idx > points.size() || face_idx < 1)
            throw new RuntimeException("Out of range. face index");

        return points.get(face_idx - 1);
    }

    //determine the angle of two points in degrees.
    public double angle(PointF srcp, PointF nextp) {
        // Result lies in -180..180 degrees; nextp straight right of srcp gives 0, and a purely
        // positive y difference gives 90.
        return Math.atan2(nextp.y - srcp.y, nextp.x - srcp.x) * 180 / Math.PI;
    }

    public float[] toFloatArray(int... face_idx) {
        // Two floats per index; indexes (3, 5) yield [x3, y3, x5, y5].
        float[] dst = new float[face_idx.length * 2];
        for (int i = 0; i < face_idx.length; i++) {
            PointF p = getPoint(face_idx[i]);
            dst[i * 2 + 0] = p.x;
            dst[i * 2 + 1] = p.y;
        }
        return dst;
    }

    /**
     * Rotates copies by rotDirection degrees about rotatePoint; srcPoints is not modified.
     */
    public ArrayList<PointF> rotatePoints(float rotDirection, PointF rotatePoint, ArrayList<PointF> srcPoints) {
        ArrayList<PointF> list = new ArrayList<>();
        float[] pts = new float[srcPoints.size() * 2];

        for (int i = 0; i < srcPoints.size(); i++) {
            pts[i * 2 + 0] = srcPoints.get(i).x;
            pts[i * 2 + 1] = srcPoints.get(i).y;
        }
        Matrix mat = new Matrix();
        // The rotation is taken about rotatePoint rather than the origin.
        mat.postRotate(rotDirection, rotatePoint.x, rotatePoint.y);
        mat.mapPoints(pts);

        for (int i = 0; i < srcPoints.size(); i++) {
            int idx = i * 2;
            list.add(new PointF(pts[idx + 0], pts[idx + 1]));
        }

        return list;
    }

    //perform points rotation in matrix math operation.
    public ArrayList<PointF> rotatePointsByIndex(float rotDirection, PointF rotatePoint, int... idx) {
        ArrayList<PointF> list = new ArrayList<>();
        float[] pts = new float[idx.length * 2];

        for (int i = 0; i < idx.length; i++) {
            PointF p = getPoint(idx[i]);
            pts[i * 2 + 0] = p.x;
            pts[i * 2 + 1] = p.y;
        }

        Matrix mat = new Matrix();
        mat.postRotate(rotDirection, rotatePoint.x, rotatePoint.y);
        mat.mapPoints(pts);

        for (int i = 0; i < idx.length; i++) {
            int idx2 = i * 2;
            list.add(new PointF(pts[idx2 + 0], pts[idx2 + 1]));
        }

        return list;
    }

    public void scaleClamped(float scaleX, float scaleY, int maxX, int maxY) {
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // Caps only from above; for example, 250 * 1.5 = 375 becomes 320 when maxX is 320,
            // while negative results are left as they are.
            p.x = Math.min(p.x * scaleX, maxX);
            p.y = Math.min(p.y * scaleY, maxY);
        }
    }

    public FacePoints(ArrayList<PointF> points) {
        // Keeps the caller's list itself, so additions or clears through either reference are seen
        // by both.
        this.points = points;
    }

}
