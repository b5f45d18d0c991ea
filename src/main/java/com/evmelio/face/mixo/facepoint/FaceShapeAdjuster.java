/*
 * Recomputes chosen face-landmark points from fixed fractions of the distances between other
 * points, and can push groups of points by a weighted amount. adjustFaceLine, adjustMouth and
 * adjustExtra each copy one id block (FACE_LINE_IDS, MOUTH_IDS or NOSE_IDS) into a flat x,y float
 * array. Each rotates the block by the negative of an angle about a pivot, rewrites some points
 * there, rotates back by the positive angle, and stores new PointF objects into the inherited
 * points list at id - 1. expandOutline follows the same rotate, edit, rotate-back pattern over the
 * whole list. All four read inherited state: points, angle, noseTip and the id arrays.
 */
package com.evmelio.face.mixo.facepoint;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.velvitia.base.faceinfo.FaceShape;
import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.faceinfo.PointArrays;
import com.velvitia.base.util.Logger;

/**
 * Adds no fields of its own; it overrides three protected FaceShape2 methods and adds
 * expandOutline, all of which work only on the inherited points, angle and noseTip.
 */
public class FaceShapeAdjuster extends FaceShape2 {
    /**
     * Each constructor only forwards its arguments to the matching FaceShape2 constructor, since
     * this class has no state of its own to set up.
     */
    public FaceShapeAdjuster(FaceShape shape) {
        super(shape);
    }

    public FaceShapeAdjuster(FaceShape2 fs) {
        super(fs);
    }

    public FaceShapeAdjuster(String str) {
        super(str);
    }

    public FaceShapeAdjuster(String shapeData, String eyeballData) {
        super(shapeData, eyeballData);
    }

    /**
     * Rebuilds the FACE_LINE_IDS points in a frame rotated by -angle about noseTip. Points 1-13
     * are placed from point 7 and from the heights of the eye and mouth midpoints. Points 14-18
     * are placed from point 16 and the eye midpoint. It then logs spacing ratios and writes the
     * block back.
     */
    @Override
    protected void adjustFaceLine() {
        // start is the first id in FACE_LINE_IDS and is passed with every id to PointArrays below.
        int N = FACE_LINE_IDS.length;
        int start = FACE_LINE_IDS[0];

        float[] facePoints2 = new float[N * 2];

        // The midpoints of these two id pairs give the reference heights used to spread the side
        // points: eyeStart from 31 and 41, mouthStart from 64 and 67.
        int leye = 31;
        int reye = 41;

        int mouthUpperId = 64;
        int mouthLowerId = 67;

        Matrix rotMat = new Matrix();

        // put in matrix form
        for (int i = 0; i < N; i++) {
            // Slot i holds the point whose id is FACE_LINE_IDS[i], as returned by getPoint.
            int ix = FACE_LINE_IDS[i];
            facePoints2[i * 2] = getPoint(ix).x;
            facePoints2[i * 2 + 1] = getPoint(ix).y;
        }
        // The same pivot and angle drive the rotation back at the end, so the two rotations cancel
        // for every point that is not edited.
        PointF noseTip = this.noseTip;
        double angle = this.angle;
        // postRotate takes degrees, so angle is in degrees; rotating by -angle about noseTip
        // undoes the stored tilt, and the y differences below are then measured in that upright
        // frame.
        rotMat.reset();
        // and Rotate all the points.
        rotMat.postRotate((float) -angle, noseTip.x, noseTip.y);
        rotMat.mapPoints(facePoints2);

        float[] mouthStart = new float[2];
        // The two midpoints go through the same matrix so that they share the rotated frame with
        // facePoints2; only their y is used, except eyeStart[0] for point 16.
        PointF mPoint = midpoint(mouthUpperId, mouthLowerId);
        mouthStart[0] = mPoint.x;
        mouthStart[1] = mPoint.y;
        rotMat.mapPoints(mouthStart);

        float[] eyeStart = new float[2];
        mPoint = midpoint(leye, reye);
        eyeStart[0] = mPoint.x;
        eyeStart[1] = mPoint.y;
        rotMat.mapPoints(eyeStart);


        // Point 7 is never written in this method, and neither is the x of 5 or 9, so these spans
        // stay the originals even after later writes. earTopWidth2 is the y distance from the
        // mouth line to 7.
        float earWidth2 = PointArrays.getX(facePoints2, 7, start) - PointArrays.getX(facePoints2, 5, start);
        float earTopWidth2 = PointArrays.getY(facePoints2, 7, start) - mouthStart[1];


        // Worked example for point 6: with x5 = 100, x7 = 200, y7 = 400 and mouth y 300,
        // earTopWidth2 is 100, so 6 lands at x 153 and y 391.
        float newWidth = earWidth2 * 0.53f;
        PointArrays.setX(facePoints2,
                         6,
                         start, PointArrays.getX(facePoints2, 5, start) +
                                           newWidth);
        PointArrays.setY(
                facePoints2,
                6,
                start,
                PointArrays.getY(facePoints2, 7, start) - earTopWidth2 * .09f);
        // Point 8 mirrors 6, going 53% of the way from 9 back toward 7, at the same height as 6.
        earWidth2 = PointArrays.getX(facePoints2, 9, start) - PointArrays.getX(facePoints2, 7, start);
        newWidth = earWidth2 * 0.53f;
        PointArrays.setX(facePoints2,
                         8,
                         start,
                         PointArrays.getX(facePoints2, 9, start) - newWidth);
        PointArrays.setY(facePoints2, 8, start,
                         PointArrays.getY(facePoints2, 7, start) -
                                 earTopWidth2 * .09f);


        // Ear y positions. Don't mess with x.
        PointArrays.setY(facePoints2, 4, start,
                         mouthStart[1]);
        // Points 4 and 10 share the mouth-line height; only their y changes here.
        PointArrays.setY(facePoints2, (10), start,
                         mouthStart[1]);
        // Points 5 and 9 sit 48% of the way from 7 toward the mouth line, which is y 352 in the
        // example above. Points 6 and 8 read only 7's height, so writing 5 and 9 after them does
        // not change them.
        PointArrays.setY(facePoints2,
                         5,
                         start, PointArrays.getY(facePoints2, 7, start) -
                        earTopWidth2 * .48f);
        PointArrays.setY(facePoints2, 9, start,
                         PointArrays.getY(facePoints2, 7, start) -
                                 earTopWidth2 * .48f);

        // ear x positions
        float earToFlaredSideX = PointArrays.getX(facePoints2, 5, start) - PointArrays.getX(facePoints2, 3, start);
        // Point 4 goes 70% of the way from 5 toward 3 in x, and point 10 goes likewise from 9
        // toward 11. The x of 3 and 11 is never written, so these spans use the original
        // positions.
        PointArrays.setX(facePoints2,
                         4,
                         start, PointArrays.getX(facePoints2, 5, start) -
                        earToFlaredSideX * .7f);
        earToFlaredSideX = PointArrays.getX(facePoints2, 11, start) - PointArrays.getX(facePoints2, 9, start);
        PointArrays.setX(facePoints2,
                         10,
                         start, PointArrays.getX(facePoints2, 9, start) +
                        earToFlaredSideX * .7f);


        // Points 1 and 13 sit on the eye line, 2 and 12 a third of the way to the mouth line, and
        // 3 and 11 two thirds of the way. With eye y 100 and mouth y 160, they get y 100, 120 and
        // 140.
        float eyeToMouthHeight = (mouthStart[1] - eyeStart[1]);
        PointArrays.setY(facePoints2, 1, start,
                         eyeStart[1]);
        PointArrays.setY(facePoints2, 13, start,
                         eyeStart[1]);
        // x2 is placed 60% of the way from 3 back toward 1; 12 does the same from 11 toward 13.
        float bottomGap2 = PointArrays.getX(facePoints2, 3, start) - PointArrays.getX(facePoints2, 1, start);
        PointArrays.setX(facePoints2,
                         2,
                         start, PointArrays.getX(facePoints2, 3, start) -
                        bottomGap2 * .6f);
        PointArrays.setY(facePoints2, 2, start, eyeStart[1] +
                        eyeToMouthHeight / 3f);
        bottomGap2 = PointArrays.getX(facePoints2, 13, start) - PointArrays.getX(facePoints2, 11, start);
        PointArrays.setX(facePoints2,
                         12,
                         start, PointArrays.getX(facePoints2, 11, start) +
                        bottomGap2 * .6f);
        PointArrays.setY(facePoints2, 12, start,
                         eyeStart[1] +
                                 eyeToMouthHeight / 3f);

        PointArrays.setY(facePoints2, 3, start, eyeStart[1] +
                        eyeToMouthHeight * 2 / 3f);
        PointArrays.setY(facePoints2, 11, start,
                         eyeStart[1] +
                                 eyeToMouthHeight * 2 / 3f);

        // Adjust nose bridge
        float noseWidth2 = eyeStart[1] - PointArrays.getY(facePoints2, 16, start);
        // Point 16 moves only in x, onto the eye midpoint, so noseWidth2 above still holds 16's
        // unchanged y distance from the eye line.
        PointArrays.setX(facePoints2,
                         16, start,
                         eyeStart[0]);

        // Point 17 lands 52% of the way from 16 toward 18 in x, and point 15 mirrors it toward 14.
        // With eye y 100 and y16 50, noseWidth2 is 50, so 17 and 15 get y 54.7 and 18 and 14 get y
        // 77.2.
        bottomGap2 = PointArrays.getX(facePoints2, 16, start) - PointArrays.getX(facePoints2, 18, start);
        PointArrays.setX(facePoints2, 17, start,
                        PointArrays.getX(facePoints2, 16,
                         start) - (bottomGap2 * .52f));
        PointArrays.setY(facePoints2, 17, start,
                        eyeStart[1] -
                                (noseWidth2 * .906f));

        bottomGap2 = PointArrays.getX(facePoints2, 14, start) - PointArrays.getX(facePoints2,
                16, start);
        PointArrays.setX(facePoints2, 15, start,
                        PointArrays.getX(facePoints2, 16,
                         start) + (bottomGap2 * .52f));
        PointArrays.setY(facePoints2, 15, start,
                        eyeStart[1] -
                                (noseWidth2 * .906f));

        PointArrays.setY(facePoints2, 18,
                         start, eyeStart[1] -
                        (noseWidth2 * .456f));
        PointArrays.setY(facePoints2, 14,
                         start, eyeStart[1] -
                        (noseWidth2 * .456f));

        // Logging only: nothing from here to the rotation back writes to facePoints2.
        Logger.logVerbose(
                "--start faceline-------------------------------------------------------------");
        // Indexing directly by (id - start) reads id 7 only when FACE_LINE_IDS runs in consecutive
        // order from start.
        float srcHeight = facePoints2[(7 - start) * 2 + 1];
        logSlope(facePoints2, (srcHeight), 6, 8, start, noseWidth2);
        logSlope(facePoints2, (srcHeight), 5, 9, start, noseWidth2);
        // bottomGap2 still holds x14 - x16 from the nose step. If it is zero, float division logs
        // Infinity or NaN rather than throwing.
        float ratio = (facePoints2[(7 - start) * 2] -
                        facePoints2[(6 - start) * 2]) / bottomGap2;
        Logger.logFormatted("6x : %f",
                      ratio);
        Logger.logVerbose(
                "\t/////////////////////////////////////");

        srcHeight = facePoints2[(16 - start) * 2 + 1];
        logSlope(facePoints2, eyeStart[1], 18, 14, start, eyeStart[1] -
                srcHeight);
        logSlope(facePoints2, eyeStart[1], 17, 15, start, eyeStart[1] -
                srcHeight);
        // Point 17 was set to x16 - 0.52 * (x16 - x18), and neither 16 nor 18 has moved in x
        // since, so this ratio comes out as 0.52 up to float rounding.
        bottomGap2 = PointArrays.getX(facePoints2, 16, start) - PointArrays.getX(facePoints2, 18, start);
        ratio = (PointArrays.getX(facePoints2, 16,
                start) - PointArrays.getX(facePoints2, 17, start)) / bottomGap2;
        Logger.logFormatted("17x : %f",
                      ratio);

        // Rotating by +angle about the same pivot returns every point in the block, edited or not,
        // to image coordinates.
        rotMat.reset();
        rotMat.postRotate((float) angle, noseTip.x,
                          noseTip.y);
        rotMat.mapPoints(facePoints2);
        for (int i = 0; i < facePoints2.length / 2; i++) {
            PointF newPoint = new PointF(facePoints2[i * 2],
                                         facePoints2[i * 2 + 1]);
            // Ids count from 1 while points is indexed from 0, hence the - 1; each entry is
            // replaced with a new PointF.
            points.set(FACE_LINE_IDS[i] - 1, newPoint);
        }
    }

    /**
     * Rebuilds the MOUTH_IDS points in a frame made level along the line through points 62 and 56,
     * pivoting on their midpoint. Points 64, 67 and 71 are put on a central column below 59, and
     * the rest become midpoints of points already placed or fixed fractions of the spans from the
     * corners to 71.
     */
    @Override
    protected void adjustMouth() {
        int startPoint = 62;
        int endPoint = 56;

        // center is the rotation pivot, which the matrix leaves fixed, so its unrotated x can be
        // written straight into the rotated array for 64, 67 and 71.
        PointF center = midpoint(startPoint, endPoint);
        double angle = angleBetween(startPoint, endPoint);
        int N = MOUTH_IDS.length;

        float[] mouthPoints = new float[N * 2];
        Matrix rotMat = new Matrix();

        // put in matrix form
        for (int i = 0; i < N; i++) {
            int ix = MOUTH_IDS[i];
            mouthPoints[i * 2] = getPoint(ix).x;
            mouthPoints[i * 2 + 1] = getPoint(ix).y;
        }
        rotMat.reset();
        rotMat.postRotate((float) -angle, center.x, center.y);
        rotMat.mapPoints(mouthPoints);

        // start is fixed at 56 here rather than read from MOUTH_IDS, so the id-based calls below
        // rely on the array beginning at id 56 with consecutive ids.
        int start = 56;

        // mouthHeight reads 64's y before it is overwritten below, so this line must stay ahead of
        // those writes; 59 then lands a quarter of mouthHeight past 58.
        float mouthHeight = PointArrays.getY(mouthPoints,
                                             64, start) -
                            PointArrays.getY(mouthPoints,
                                             58, start);

        // Set X midway between points 58 and 60
        PointArrays.setX(mouthPoints,
                         59, start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 58,
                                 start) + PointArrays.getX(
                                 mouthPoints,
                                 60, start)) / 2);
        // Set Y to some percentage of
        // total mouth height
        PointArrays.setY(mouthPoints,
                         59, start,
                         PointArrays.getY(mouthPoints,
                                          58, start) +
                        mouthHeight * .25f);

        PointArrays.setX(mouthPoints,
                         64, start,
                         center.x);
        PointArrays.setX(mouthPoints,
                         67, start,
                         center.x);
        PointArrays.setX(mouthPoints,
                         71, start,
                         center.x);

        // Points 64 and 67 sit at 1/3 and 2/3 of the way from 59 to 71
        float totalHeight = Math.abs(PointArrays.getY(mouthPoints,
                                                      71,
                                                      start) -
                                             PointArrays.getY(mouthPoints,
                                                              59, start));

        // Because totalHeight is an absolute value, 64 and 67 are never placed at smaller y than
        // 59, even when 71 lies above it. For y59 = 10 and y71 = 40 they get y 20 and 30.
        PointArrays.setY(mouthPoints,
                         64,
                         start, PointArrays.getY(mouthPoints,
                                                    59, start) +
                        totalHeight / 3f);
        PointArrays.setY(mouthPoints,
                         67,
                         start, PointArrays.getY(mouthPoints,
                                                    59, start) +
                        (totalHeight * 2) / 3f);

        // Points 57 and 61 are midpoints of their neighbours. Points 65, 63, 66 and 68 pair a
        // corner, 56 or 62, with the new 64 or 67, so they must come after those writes.
        PointArrays.setX(mouthPoints,
                         57, start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 56,
                                 start) + PointArrays.getX(
                                 mouthPoints,
                                 58, start)) / 2);
        PointArrays.setY(mouthPoints,
                         57, start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 56,
                                 start) + PointArrays.getY(
                                 mouthPoints,
                                 58, start)) / 2);

        PointArrays.setX(mouthPoints,
                         61, start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 60,
                                 start) + PointArrays.getX(
                                 mouthPoints,
                                 62, start)) / 2);
        PointArrays.setY(mouthPoints,
                         61, start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 60,
                                 start) + PointArrays.getY(
                                 mouthPoints,
                                 62, start)) / 2);

        PointArrays.setX(mouthPoints,
                         65, start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 56,
                                 start) + PointArrays.getX(
                                 mouthPoints,
                                 64, start)) / 2);
        PointArrays.setY(mouthPoints,
                         65, start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 56,
                                 start) + PointArrays.getY(
                                 mouthPoints,
                                 64, start)) / 2);
        PointArrays.setX(mouthPoints,
                         63, start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 64,
                                 start) + PointArrays.getX(
                                 mouthPoints,
                                 62, start)) / 2);
        PointArrays.setY(mouthPoints,
                         63, start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 64,
                                 start) + PointArrays.getY(
                                 mouthPoints,
                                 62, start)) / 2);

        PointArrays.setX(mouthPoints,
                         66,
                         start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 56, start) + PointArrays.getX(
                                 mouthPoints,
                                 67, start)) / 2);
        PointArrays.setY(mouthPoints,
                         66,
                         start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 56, start) + PointArrays.getY(
                                 mouthPoints,
                                 67, start)) / 2);
        PointArrays.setX(mouthPoints,
                         68,
                         start,
                         (PointArrays.getX(
                                 mouthPoints,
                                 67, start) + PointArrays.getX(
                                 mouthPoints,
                                 62, start)) / 2);
        PointArrays.setY(mouthPoints,
                         68,
                         start,
                         (PointArrays.getY(
                                 mouthPoints,
                                 67, start) + PointArrays.getY(
                                 mouthPoints,
                                 62, start)) / 2);

        // bottom lip ////////////////////////////////////////////////////////

        float leftWidth = PointArrays.getX(mouthPoints,
                                           71, start) -
                          PointArrays.getX(mouthPoints,
                                           56, start);
        // These spans run from corner 56 to point 71. Point 73 goes a third across and 55% down
        // the span, and point 72 two thirds across and 91% down. For 56 at (0,0) and 71 at
        // (30,20), that gives (10,11) and (20,18.2).
        float leftHeight = PointArrays.getY(mouthPoints,
                                            71, start) -
                           PointArrays.getY(mouthPoints,
                                            56, start);
        // upper
        PointArrays.setX(mouthPoints,
                         73, start,
                         PointArrays.getX(mouthPoints,
                                          56,
                                          start) +
                         leftWidth / 3f);
        PointArrays.setY(mouthPoints,
                         73, start,
                         PointArrays.getY(mouthPoints,
                                          56,
                                          start) +
                                 leftHeight *
                                         .55f);
        // lower
        PointArrays.setX(mouthPoints,
                         72, start,
                         PointArrays.getX(mouthPoints,
                                          56,
                                          start) +
                         leftWidth * 2f / 3f);
        PointArrays.setY(mouthPoints,
                         72, start,
                         PointArrays.getY(mouthPoints,
                                          56,
                                          start) +
                                 leftHeight *
                                         .91f);

        //////////// other side
        leftWidth = PointArrays.getX(mouthPoints,
                                     62, start) - PointArrays.getX(mouthPoints,
                71,
                start);
        // The same variables now span corner 62 to 71, with width taken as x62 - x71, so 69 and 70
        // step from 62 toward 71 by a third and by two thirds.
        leftHeight = PointArrays.getY(mouthPoints,
                                      71,
                                      start) -
                     PointArrays.getY(mouthPoints,
                                      62,
                                      start);
        // upper
        PointArrays.setX(mouthPoints,
                         69, start,
                         PointArrays.getX(mouthPoints,
                                          62,
                                          start) -
                         leftWidth / 3f);
        PointArrays.setY(mouthPoints,
                         69, start,
                         PointArrays.getY(mouthPoints,
                                          62,
                                          start) +
                                 .55f * leftHeight);
        // lower
        PointArrays.setX(mouthPoints,
                         70, start,
                         PointArrays.getX(mouthPoints,
                                          62,
                                          start) -
                         leftWidth * 2f / 3f);
        PointArrays.setY(mouthPoints,
                         70, start,
                         PointArrays.getY(mouthPoints,
                                          62,
                                          start) +
                                 leftHeight *
                                         .91f);
        // Undo the rotation about the same center, then write the block back at id - 1.
        rotMat.reset();
        rotMat.postRotate((float) angle, center.x,
                          center.y);
        rotMat.mapPoints(mouthPoints);
        for (int i = 0; i < mouthPoints.length / 2; i++) {
            PointF newPoint = new PointF(mouthPoints[i * 2],
                                         mouthPoints[i *
                                                       2 + 1]);
            points.set(MOUTH_IDS[i] - 1, newPoint);
        }
    }

    /**
     * Places nose points 52 and 54 on either side of 53, in a frame made level along the line
     * through 51 and 55 and pivoting on their midpoint. The other NOSE_IDS points are only rotated
     * there and back.
     */
    @Override
    protected void adjustExtra() {
        // NOSE_IDS[0] below would throw on an empty array; with no ids, nothing changes.
        if (NOSE_IDS.length == 0) {
            return;
        }
        int startPoint = 55;
        int endPoint = 51;
        int start = NOSE_IDS[0];

        PointF center = midpoint(startPoint,
                                 endPoint);
        // The same angle is negated to level the block and used again at the end, so the net
        // rotation of untouched points is zero up to float rounding.
        double angle = angleBetween(endPoint,
                                    startPoint);
        int N = NOSE_IDS.length;


        float[] nosePoints = new float[N * 2];
        Matrix rotMat = new Matrix();

        // put in matrix form
        for (int i = 0; i < N; i++) {
            int ix = NOSE_IDS[i];
            nosePoints[i * 2] = getPoint(ix).x;
            nosePoints[i * 2 + 1] = getPoint(ix).y;
        }
        rotMat.reset();
        rotMat.postRotate((float) -angle, center.x, center.y);
        rotMat.mapPoints(nosePoints);

        // Since width and height are absolute values, 54 never ends at greater x or y than 53; it
        // is moved by 62% and 31% of the 53-55 gaps. For 53 at (50,80) and 55 at (30,70), 54
        // becomes (37.6,76.9).
        float width = Math.abs(PointArrays.getX(nosePoints, 53, start) -
                                        PointArrays.getX(nosePoints, 55, start));
        float height = Math.abs(PointArrays.getY(nosePoints, 53, start) -
                                         PointArrays.getY(nosePoints, 55, start));
        PointArrays.setX(nosePoints, 54, start,
                        PointArrays.getX(nosePoints, 53,
                                                      start) - width * .62f);
        PointArrays.setY(nosePoints, 54, start,
                        PointArrays.getY(nosePoints, 53, start) - height * .31f);

        // Point 52 mirrors 54 on the 51 side: 62% of the 51-53 x gap is added to 53's x, and 31%
        // of the y gap is taken from its y.
        width = Math.abs(PointArrays.getX(nosePoints, 51, start) -
                                   PointArrays.getX(nosePoints, 53, start));
        height = Math.abs(PointArrays.getY(nosePoints, 53, start) -
                                   PointArrays.getY(nosePoints, 51, start));
        PointArrays.setX(nosePoints, 52, start,
                        PointArrays.getX(nosePoints, 53,
                                                      start) + width * .62f);
        PointArrays.setY(nosePoints, 52, start,
                        PointArrays.getY(nosePoints, 53, start) - height * .31f);



        // Rotate back about the same center and store each point at id - 1.
        rotMat.reset();
        rotMat.postRotate((float) angle, center.x, center.y);
        rotMat.mapPoints(nosePoints);
        for (int i = 0; i < nosePoints.length / 2; i++) {
            PointF newPoint = new PointF(nosePoints[i * 2], nosePoints[i * 2 + 1]);
            points.set(NOSE_IDS[i] - 1, newPoint);
        }

    }

    /**
     * Moves groups of points by weighted multiples of amount in the frame rotated by -angle about
     * noseTip, then rotates back and stores the result through setPointsFromFloats. An amount of
     * zero leaves the points as they were, apart from rounding from the two rotations.
     */
    public void expandOutline(float amount) {
        // Rotate into the face's upright frame, shift selected points along y, then rotate back.

        Matrix rotMat = new Matrix();
        rotMat.reset();
        rotMat.postRotate(-(float) angle, noseTip.x, noseTip.y);
        // Unlike the adjust methods, this copies every point, and slot i holds list entry i.
        float[] facePoints = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            facePoints[i * 2] = p.x;
            facePoints[i * 2 + 1] = p.y;
        }
        rotMat.mapPoints(facePoints);

        int firstMouthId = 56;
        int lastMouthId = 73;
        // Every id from 56 through 73, the ids named in adjustMouth, moves by the full amount.
        for (int ix = firstMouthId; ix <= lastMouthId; ++ix) {
            PointArrays.addToPoint(facePoints, ix,
                                                    0,
                                                    amount);
        }
        // Weights drop from 1.00 for 5 through 9 to 0.80 for 4 and 10.
        PointArrays.addToPoint(facePoints, (4), 0, amount * 0.80f);
        PointArrays.addToPoint(facePoints, (10), 0, amount * 0.80f);
        PointArrays.addToPoint(facePoints, (5), 0, amount * 1.00f);
        PointArrays.addToPoint(facePoints, (6), 0, amount * 1.00f);
        PointArrays.addToPoint(facePoints, (7), 0, amount * 1.00f);
        PointArrays.addToPoint(facePoints, (8), 0, amount * 1.00f);
        PointArrays.addToPoint(facePoints, (9), 0, amount * 1.00f);

        // These weights add to the loop below, which gives every id from 49 to 55 another 0.30.
        // The totals are 0.80 for 52-54, 0.65 for 51 and 55, and 0.50 for 49 and 50, so an amount
        // of 10 moves 52 by 8.
        PointArrays.addToPoint(facePoints, (52), 0, amount * 0.50f);
        PointArrays.addToPoint(facePoints, (53), 0, amount * 0.50f);
        PointArrays.addToPoint(facePoints, (54), 0, amount * 0.50f);
        PointArrays.addToPoint(facePoints, (51), 0, amount * 0.35f);
        PointArrays.addToPoint(facePoints, (55), 0, amount * 0.35f);
        PointArrays.addToPoint(facePoints, (49), 0, amount * 0.20f);
        PointArrays.addToPoint(facePoints, (50), 0, amount * 0.20f);

        for (int ix = (49); ix <= (55); ++ix) {
            PointArrays.addToPoint(facePoints, ix,
                                                    0,
                                                    amount * .30f);
        }


        // Negative weights move 14 through 18 in the opposite direction: 0.30 for 14 and 18, and
        // 0.60 for 15 to 17.
        PointArrays.addToPoint(facePoints, (18), 0, -amount * .30f);
        PointArrays.addToPoint(facePoints, (14), 0, -amount * .30f);
        PointArrays.addToPoint(facePoints, (15), 0, -amount * .60f);
        PointArrays.addToPoint(facePoints, (16), 0, -amount * .60f);
        PointArrays.addToPoint(facePoints, (17), 0, -amount * .60f);


        // Inverse rotation about the same pivot, so setPointsFromFloats receives image-frame
        // coordinates in list order.
        rotMat.reset();
        rotMat.postRotate((float) angle,
                                            noseTip.x, noseTip.y);
        rotMat.mapPoints(facePoints);
        setPointsFromFloats(facePoints);
    }

}
