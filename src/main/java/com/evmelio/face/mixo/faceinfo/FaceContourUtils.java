package com.evmelio.face.mixo.faceinfo;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the 68 FaceScaler landmarks or ML Kit face contours into point lists where each position
 * carries meaning. Every section must keep its point count and order.
 */
public class FaceContourUtils {

    // Minimum allowed vertical span to avoid zero/degenerate scales
    private static final float MIN_SPAN = 2.2f;

    /**
     * Both helpers add new PointF objects, so the output never shares instances with the source
     * lists.
     */
    private static void addMidpoint(ArrayList<PointF> out, List<PointF> src, int i, int j) {
        out.add(midpoint(src.get(i), src.get(j)));
    }

    private static void addPoints(ArrayList<PointF> out, List<PointF> src, int... indices) {
        for (int idx : indices) out.add(new PointF(src.get(idx).x, src.get(idx).y));
    }

    private static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /**
     * Interpolate between two PointF by scalar t (0..1)
     */
    private static PointF interpolate(PointF a, PointF b, float t) {
        // t is not clamped, so values outside 0..1 extrapolate along the line.
        return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    /**
     * Check every single FaceContour is available to use or not.
     */
    private static boolean hasAllContours(final Face face) {
        // getContour returns null for a contour ML Kit did not detect. extractContour reads all of
        // these, so a single missing contour rejects the whole face.
        if (face.getContour(FaceContour.FACE) == null) return false;

        if (face.getContour(FaceContour.LEFT_EYEBROW_TOP) == null) return false;
        if (face.getContour(FaceContour.LEFT_EYEBROW_BOTTOM) == null) return false;
        if (face.getContour(FaceContour.RIGHT_EYEBROW_TOP) == null) return false;
        if (face.getContour(FaceContour.RIGHT_EYEBROW_BOTTOM) == null) return false;

        if (face.getContour(FaceContour.LEFT_EYE) == null) return false;
        if (face.getContour(FaceContour.RIGHT_EYE) == null) return false;
        if (face.getContour(FaceContour.UPPER_LIP_TOP) == null) return false;
        if (face.getContour(FaceContour.UPPER_LIP_BOTTOM) == null) return false;
        if (face.getContour(FaceContour.LOWER_LIP_TOP) == null) return false;
        if (face.getContour(FaceContour.LOWER_LIP_BOTTOM) == null) return false;

        if (face.getContour(FaceContour.NOSE_BRIDGE) == null) return false;
        if (face.getContour(FaceContour.NOSE_BOTTOM) == null) return false;

        if (face.getContour(FaceContour.LEFT_CHEEK) == null) return false;
        if (face.getContour(FaceContour.RIGHT_CHEEK) == null) return false;

        return true;
    }

    /**
     * Build a set of points representing the face (outline and inner features)
     * from the 68 landmarks of the given FaceScaler.
     */
    public static ArrayList<PointF> buildFaceContour(FaceScaler faceScaler) {
        // Sections append in a fixed order: outline 18, left eyebrow 6, right eyebrow 6, left eye
        // 9, right eye 9, nose 7, mouth 18, then two smoothing midpoints, for 75 points in all.
        // The smoothing step at the end reads positions inside this layout.
        ArrayList<PointF> result_list = new ArrayList<>();

        /* -------------------------- Face outline -------------------------- */

        ArrayList<PointF> inner_contour = new ArrayList<>();
        inner_contour.clear();

        PointF face_center = faceScaler.getPoint(9);

        // Every section follows the same pattern. Landmarks are rotated by the negative angle
        // about a center so the feature lies level, points are placed in that frame, then rotated
        // back by the positive angle about the same center. Both rotations must use the same
        // center and opposite angles, or points copied unchanged will not return to their original
        // place.
        float face_angle = (float) faceScaler.angle(faceScaler.getPoint(1), faceScaler.getPoint(17));

        //Rotate the face outline landmarks upright
        ArrayList<PointF> inner_flat = faceScaler.rotatePointsByIndex(-face_angle, face_center,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);

        //Set handpick points
        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));
        inner_contour.add(midpoint(inner_flat.get(1), inner_flat.get(2)));
        inner_contour.add(new PointF(inner_flat.get(3).x, inner_flat.get(3).y));
        inner_contour.add(midpoint(inner_flat.get(4), inner_flat.get(5)));
        //center points
        inner_contour.add(new PointF(inner_flat.get(6).x, inner_flat.get(6).y));
        inner_contour.add(new PointF(inner_flat.get(7).x, inner_flat.get(7).y));

        inner_contour.add(new PointF(inner_flat.get(8).x, inner_flat.get(8).y));
        inner_contour.add(new PointF(inner_flat.get(9).x, inner_flat.get(9).y));
        inner_contour.add(new PointF(inner_flat.get(10).x, inner_flat.get(10).y));
        //continue other side
        inner_contour.add(midpoint(inner_flat.get(11), inner_flat.get(12)));
        inner_contour.add(new PointF(inner_flat.get(13).x, inner_flat.get(13).y));
        inner_contour.add(midpoint(inner_flat.get(14), inner_flat.get(15)));
        inner_contour.add(new PointF(inner_flat.get(16).x, inner_flat.get(16).y));

        // Height of the bounds left above the outline (bounds height minus the outline's vertical extent)
        float left_bound_height = faceScaler.bounds.height() - Math.abs(inner_flat.get(0).y - inner_flat.get(8).y);

        // points closing the outline across the forehead, measured from the top of the bounds
        inner_contour.add(new PointF(inner_flat.get(14).x, faceScaler.bounds.top + (left_bound_height * 0.5f)));
        // left_bound_height scales the forehead arc. Example: a bounds height of 400 and an
        // outline extent of 250 give 150, so the outer points sit 75 below bounds.top, the next
        // ones 22.5 below, and the middle one at bounds.top. If the outline is taller than the
        // bounds the value is negative and these points get a smaller y than bounds.top.
        inner_contour.add(new PointF(inner_flat.get(11).x, faceScaler.bounds.top + (left_bound_height * 0.15f)));
        inner_contour.add(new PointF(inner_flat.get(8).x, faceScaler.bounds.top));
        inner_contour.add(new PointF(inner_flat.get(5).x, faceScaler.bounds.top + (left_bound_height * 0.15f)));
        inner_contour.add(new PointF(inner_flat.get(2).x, faceScaler.bounds.top + (left_bound_height * 0.5f)));

        // -------------------------------------------------------------------

        //Clear used inner_flat data
        inner_flat.clear();
        //Rotate points to align with the angle
        ArrayList<PointF> inner_flat2 = faceScaler.rotatePoints(face_angle, face_center, inner_contour);
        //Add the points to the result list
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        //Clear used data
        inner_flat2.clear();
        inner_contour.clear();

        /* -------------------------- Eyebrows -------------------------- */

        PointF left_eyebrow_center = faceScaler.getMidpoint(18, 22);

        // Adjust this value to make the brows thicker or thinner (e.g., 1.2 = thicker, 0.8 = thinner)
        float thickness = 0.8f;

        // The brow is rotated level about the midpoint of landmarks 18 and 22 before left_brow_h
        // is measured as a vertical span.
        float left_eyebrow_angle = (float) faceScaler.angle(
                faceScaler.getPoint(18),
                faceScaler.getPoint(22)
        );

        inner_flat = faceScaler.rotatePointsByIndex(-left_eyebrow_angle, left_eyebrow_center,
                18,
                19,
                20,
                21,
                22
        );

        // Use helper method to calculate vertical span with protection
        float left_brow_h = listVerticalSpan(inner_flat) * thickness;

        // The lower edge added below reads inner_contour.get(0) and get(1), so these two
        // interpolated points must stay first. They are repeated shifted by left_brow_h in y, and
        // left_brow_h is at least MIN_SPAN * thickness = 1.76.
        inner_contour.add(interpolateXY(inner_flat.get(2), inner_flat.get(3), 0.6f, 0.6f));
        inner_contour.add(interpolateXY(inner_flat.get(1), inner_flat.get(2), 0.4f, 0.4f));

        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));
        // lower edge below the two interpolated points
        inner_contour.add(new PointF(inner_contour.get(1).x, inner_contour.get(1).y + left_brow_h));
        inner_contour.add(new PointF(inner_contour.get(0).x, inner_contour.get(0).y + left_brow_h));

        //Last eyebrow point
        inner_contour.add(new PointF(inner_flat.get(4).x, inner_flat.get(4).y));

        inner_flat.clear();
        inner_flat2 = faceScaler.rotatePoints(left_eyebrow_angle, left_eyebrow_center, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        inner_flat2.clear();
        inner_contour.clear();

        PointF rightEyebrowCenter = faceScaler.getMidpoint(23, 27);

        // Calculate the angle for right eyebrow
        float right_eyebrow_angle = (float) faceScaler.angle(
                faceScaler.getPoint(23),
                faceScaler.getPoint(27)
        );

        // Rotate the right eyebrow landmarks upright
        inner_flat = faceScaler.rotatePointsByIndex(-right_eyebrow_angle, rightEyebrowCenter,
                23, 24, 25, 26, 27
        );

        // Use helper method to calculate vertical span with protection
        float right_brow_h = listVerticalSpan(inner_flat) * thickness;

        // Right eyebrow custom shape points
        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));

        // Use interpolation for smoother curve
        inner_contour.add(interpolateXY(inner_flat.get(1), inner_flat.get(2), 0.4f, 0.4f));
        // The lower edge below reads inner_contour.get(1) and get(2), which are these two
        // interpolated points, so the upper edge order must stay as is.
        inner_contour.add(interpolateXY(inner_flat.get(2), inner_flat.get(3), 0.6f, 0.6f));

        inner_contour.add(new PointF(inner_flat.get(4).x, inner_flat.get(4).y));
        // lower edge below the two interpolated points
        inner_contour.add(new PointF(inner_contour.get(2).x, inner_contour.get(2).y + right_brow_h));
        inner_contour.add(new PointF(inner_contour.get(1).x, inner_contour.get(1).y + right_brow_h));

        // Clear temporary and build the points
        inner_flat.clear();
        inner_flat2 = faceScaler.rotatePoints(right_eyebrow_angle, rightEyebrowCenter, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        inner_flat2.clear();
        inner_contour.clear();

        /* -------------------------- Left Eye -------------------------- */

        PointF left_eye_center = faceScaler.getMidpoint(37, 40);

        float left_eye_angle = (float) faceScaler.angle(faceScaler.getPoint(37), faceScaler.getPoint(40));

        inner_flat = faceScaler.rotatePointsByIndex(-left_eye_angle, left_eye_center, 37, 38, 39, 40, 41, 42);

        // calculate top/bottom spans using convenient helper comparing relevant 4 points
        float leftEyeTopSpan = pointsVerticalSpan(inner_flat.get(0), inner_flat.get(1), inner_flat.get(2), inner_flat.get(3));

        // The left eye runs from landmark 40 over the top to 37, back along the bottom, and ends
        // with its center. The right eye below starts with its center instead. Each eye adds nine
        // points.
        inner_contour.add(new PointF(inner_flat.get(3).x, inner_flat.get(3).y));

        // Add custom top points for left eye
        inner_contour.add(interpolateXY(inner_flat.get(2), inner_flat.get(3), 0.3f, 0.17f));
        // left_eye_center is the rotation center, so it keeps its place in the level frame and its
        // y is a valid reference here. Example: a top span of 10 puts this point 11 above the
        // center. The span is never below 2.2.
        inner_contour.add(new PointF(midpoint(inner_flat.get(1), inner_flat.get(2)).x, left_eye_center.y - leftEyeTopSpan * 1.1f));
        inner_contour.add(interpolateXY(inner_flat.get(0), inner_flat.get(1), 0.7f, 0.83f));
        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));

        // Add custom bottom points for left eye
        float leftEyeBottomSpan = pointsVerticalSpan(inner_flat.get(0), inner_flat.get(5), inner_flat.get(4), inner_flat.get(3));
        inner_contour.add(interpolateXY(inner_flat.get(0), inner_flat.get(5), 0.7f, 0.83f));
        inner_contour.add(new PointF(midpoint(inner_flat.get(5), inner_flat.get(4)).x, left_eye_center.y + leftEyeBottomSpan * 1.1f));

        inner_contour.add(interpolateXY(inner_flat.get(4), inner_flat.get(3), 0.3f, 0.17f));


        inner_contour.add(new PointF(left_eye_center.x, left_eye_center.y));

        inner_flat.clear();

        inner_flat2 = faceScaler.rotatePoints(left_eye_angle, left_eye_center, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        inner_flat2.clear();
        inner_contour.clear();

        /* -------------------------- Right Eye -------------------------- */

        PointF rightEyeCenter = faceScaler.getMidpoint(43, 46);

        float right_eye_angle = (float) faceScaler.angle(faceScaler.getPoint(43), faceScaler.getPoint(46));

        inner_flat = faceScaler.rotatePointsByIndex(-right_eye_angle, rightEyeCenter, 43, 44, 45, 46, 47, 48);

        // calculate top/bottom spans comparing relevant points
        float rightEyeTopSpan = pointsVerticalSpan(inner_flat.get(0), inner_flat.get(1), inner_flat.get(2), inner_flat.get(3));

        inner_contour.add(new PointF(rightEyeCenter.x, rightEyeCenter.y));
        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));

        inner_contour.add(interpolateXY(inner_flat.get(0), inner_flat.get(1), 0.7f, 0.83f));
        // Add custom top points for right eye (mirror).
        inner_contour.add(new PointF(midpoint(inner_flat.get(1), inner_flat.get(2)).x, rightEyeCenter.y - rightEyeTopSpan * 1.1f));
        inner_contour.add(interpolateXY(inner_flat.get(2), inner_flat.get(3), 0.3f, 0.17f));
        inner_contour.add(new PointF(inner_flat.get(3).x, inner_flat.get(3).y));

        // Add custom bottom points for right eye
        float rightEyeBottomSpan = pointsVerticalSpan(inner_flat.get(0), inner_flat.get(5), inner_flat.get(4), inner_flat.get(3));
        inner_contour.add(interpolateXY(inner_flat.get(4), inner_flat.get(3), 0.3f, 0.17f));
        inner_contour.add(new PointF(midpoint(inner_flat.get(5), inner_flat.get(4)).x, rightEyeCenter.y + rightEyeBottomSpan * 1.1f));

        inner_contour.add(interpolateXY(inner_flat.get(0), inner_flat.get(5), 0.7f, 0.83f));

        inner_flat.clear();

        inner_flat2 = faceScaler.rotatePoints(right_eye_angle, rightEyeCenter, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        inner_flat2.clear();
        inner_contour.clear();

        /* -------------------------- Nose -------------------------- */

        PointF nose_center = faceScaler.getMidpoint(32, 36);

        float nose_angle = (float) faceScaler.angle(faceScaler.getPoint(32), faceScaler.getPoint(36));

        inner_flat = faceScaler.rotatePointsByIndex(-nose_angle, nose_center, 28, 29, 30, 31, 32, 33, 34, 35, 36);

        // The first two points take x from landmarks 35 and 33 and y from landmark 30, so in the
        // rotated frame they sit level with landmark 30.
        inner_contour.add(new PointF(inner_flat.get(7).x, inner_flat.get(2).y));
        inner_contour.add(new PointF(inner_flat.get(5).x, inner_flat.get(2).y));
        inner_contour.add(new PointF(inner_flat.get(8).x, inner_flat.get(8).y));
        inner_contour.add(new PointF(inner_flat.get(7).x, inner_flat.get(7).y));
        inner_contour.add(new PointF(inner_flat.get(6).x, inner_flat.get(6).y));
        inner_contour.add(new PointF(inner_flat.get(5).x, inner_flat.get(5).y));
        inner_contour.add(new PointF(inner_flat.get(4).x, inner_flat.get(4).y));

        inner_flat.clear();

        inner_flat2 = faceScaler.rotatePoints(nose_angle, nose_center, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        inner_flat2.clear();
        inner_contour.clear();

        /* -------------------------- Mouth -------------------------- */

        PointF mouth_center = faceScaler.getMidpoint(49, 55);

        float mouth_angle = (float) faceScaler.angle(faceScaler.getPoint(49), faceScaler.getPoint(55));

        inner_flat = faceScaler.rotatePointsByIndex(-mouth_angle, mouth_center, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68);

        // Pick the points of the mouth
        inner_contour.add(new PointF(inner_flat.get(0).x, inner_flat.get(0).y));
        // Order: landmarks 49 to 55, then 64, 63, 62, then 68, 67, 66, then 56 to 60. Landmarks 61
        // and 65 are not placed.
        inner_contour.add(new PointF(inner_flat.get(1).x, inner_flat.get(1).y));
        inner_contour.add(new PointF(inner_flat.get(2).x, inner_flat.get(2).y));
        inner_contour.add(new PointF(inner_flat.get(3).x, inner_flat.get(3).y));
        inner_contour.add(new PointF(inner_flat.get(4).x, inner_flat.get(4).y));
        inner_contour.add(new PointF(inner_flat.get(5).x, inner_flat.get(5).y));
        inner_contour.add(new PointF(inner_flat.get(6).x, inner_flat.get(6).y));

        inner_contour.add(new PointF(inner_flat.get(15).x, inner_flat.get(15).y));
        inner_contour.add(new PointF(inner_flat.get(14).x, inner_flat.get(14).y));
        inner_contour.add(new PointF(inner_flat.get(13).x, inner_flat.get(13).y));

        inner_contour.add(new PointF(inner_flat.get(19).x, inner_flat.get(19).y));
        inner_contour.add(new PointF(inner_flat.get(18).x, inner_flat.get(18).y));
        inner_contour.add(new PointF(inner_flat.get(17).x, inner_flat.get(17).y));

        inner_contour.add(new PointF(inner_flat.get(7).x, inner_flat.get(7).y));
        inner_contour.add(new PointF(inner_flat.get(8).x, inner_flat.get(8).y));
        inner_contour.add(new PointF(inner_flat.get(9).x, inner_flat.get(9).y));
        inner_contour.add(new PointF(inner_flat.get(10).x, inner_flat.get(10).y));
        inner_contour.add(new PointF(inner_flat.get(11).x, inner_flat.get(11).y));

        inner_flat.clear();
        //Rotate the mouth points back
        inner_flat2 = faceScaler.rotatePoints(mouth_angle, mouth_center, inner_contour);
        for (int i = 0; i < inner_flat2.size(); i++) {
            result_list.add(new PointF(inner_flat2.get(i).x, inner_flat2.get(i).y));
        }

        // Add two mid-points for curve smoothening
        result_list.add(midpoint(midpoint(result_list.get(1), result_list.get(2)),
                midpoint(result_list.get(49), result_list.get(54))));
        // This and the previous point read fixed positions of result_list. Positions 1, 2, 10 and
        // 11 are face outline points, and 48, 49, 50 and 54 are nose points, because the outline
        // adds 18 points, each eyebrow 6 and each eye 9. Adding or removing a point in any earlier
        // section shifts these positions.
        result_list.add(midpoint(midpoint(result_list.get(11), result_list.get(10)),
                midpoint(result_list.get(48), result_list.get(50))));

        return result_list;
    }

    /**
     * Safe vertical span for a list of PointF values.
     * Returns a minimum of MIN_SPAN to avoid divide-by-zero / zero scaling.
     *
     * Example:
     *  List<PointF> eyebrow -> returns the vertical distance between top & bottom points
     */
    private static float listVerticalSpan(ArrayList<PointF> list) {
        // A null or empty list returns MIN_SPAN. Example: y values 10, 11 and 10.5 span 1, which
        // is raised to 2.2.
        if (list == null || list.isEmpty()) {
            return MIN_SPAN;
        }
        float min = list.get(0).y;
        float max = list.get(0).y;
        for (int i = 0; i < list.size(); i++) {
            if (min > list.get(i).y) min = list.get(i).y;
            if (max < list.get(i).y) max = list.get(i).y;
        }
        float span = Math.max(Math.abs(max - min), MIN_SPAN);
        // final safety: if still zero, return 1
        if (span == 0) span = 1;
        return span;
    }

    /**
     * Safe vertical span computed by comparing selected points (varargs).
     * Useful for eyes where we compare arbitrary top/bottom points.
     */
    private static float pointsVerticalSpan(PointF... pts) {
        // Only y is compared, so callers pass just the points that bound the region. Null or no
        // points returns MIN_SPAN.
        if (pts == null || pts.length == 0) return MIN_SPAN;
        float min = pts[0].y;
        float max = pts[0].y;
        for (int i = 0; i < pts.length; i++) {
            if (min > pts[i].y) min = pts[i].y;
            if (max < pts[i].y) max = pts[i].y;
        }
        float span = Math.max(Math.abs(max - min), MIN_SPAN);
        if (span == 0) span = 1;
        return span;
    }

    /**
     * Safe horizontal span between two PointF.
     * Avoids returning zero which would cause divide-by-zero in scaling calculations.
     */
    private static float horizontalSpan(PointF a, PointF b) {
        // Only an exact zero becomes 1, so a span of 0.01 is returned as is.
        float dx = Math.abs(a.x - b.x);
        if (dx == 0) dx = 1;
        return dx;
    }

    /**
     * Compute angle in degrees between two points.
     */
    private static double angleDegrees(PointF a, PointF b) {
        // The result lies in (-180, 180]. Example: a (0,0) and b (10,10) give 45, and
        // rotatePoints(-45, a, ...) maps b to about (14.14, 0).
        return Math.atan2(b.y - a.y, b.x - a.x) * 180.0 / Math.PI;
    }

    /**
     * Compute average vertical offset between a base point and a list of points.
     */
    private static float meanVerticalOffset(PointF base, PointF... pts) {
        // The result is positive when the points have a smaller y than base. Example: a base y of
        // 100 and points at 90 and 96 give (10 + 4) / 2 = 7. Null or empty returns 0.
        float sum = 0f;
        if (pts == null || pts.length == 0) return 0f;
        for (int i = 0; i < pts.length; i++) {
            sum += base.y - pts[i].y;
        }
        return sum / pts.length;
    }

    /**
     * Per axis, the offset of end from start divided by the offset of base from start.
     * A zero divisor is replaced by 1.
     */
    private static PointF ratioPoint(PointF start, PointF end, PointF base) {
        // Example: start (0,0), end (5,6) and base (10,0) give (0.5, 6), since the zero y divisor
        // becomes 1.
        PointF result = new PointF();
        float dx = base.x - start.x;
        if (dx == 0) dx = 1;
        float dy = base.y - start.y;
        if (dy == 0) dy = 1;
        result.x = (end.x - start.x) / dx;
        result.y = (end.y - start.y) / dy;
        return result;
    }

    private static float nonZeroVerticalDiff(PointF a, PointF b) {
        // The result is signed. Only an exact zero is replaced, so it can still be negative or
        // close to zero.
        float d = a.y - b.y;
        if (d == 0) return 1;
        return d;
    }

    // interpolate with separate x and y factors (useful for curve fine-tuning)
    private static PointF interpolateXY(PointF a, PointF b, float tx, float ty) {
        // Example: a (0,0), b (10,20), tx 0.3 and ty 0.17 give (3, 3.4).
        return new PointF(a.x + (b.x - a.x) * tx, a.y + (b.y - a.y) * ty);
    }

    // This function creates a rotated points.
    private static ArrayList<PointF> rotatePoints(float angle, PointF center, ArrayList<PointF> points) {

        // Matrix.mapPoints works on a packed array, so the points are flattened as [x0, y0, x1,
        // y1, ...] and rebuilt after mapping. An empty list gives an empty result.
        ArrayList<PointF> result = new ArrayList<>();

        // Flattenize the points from list of points in 2D plain
        float[] flattenXYs = new float[points.size() * 2];

        //Copy the points to the flattenXYs
        for (int i = 0; i < points.size(); i++) {
            flattenXYs[i * 2 + 0] = points.get(i).x;
            flattenXYs[i * 2 + 1] = points.get(i).y;
        }

        // postRotate takes degrees and turns about (center.x, center.y). With y growing downward,
        // a positive angle turns clockwise on screen, in the same sense as angleDegrees, so
        // rotating by -angleDegrees(a, b) brings b level with a.
        final Matrix matrix = new Matrix();
        //Postrotate using angle and center
        matrix.postRotate(angle, center.x, center.y);

        //Rotate the points using matrix
        matrix.mapPoints(flattenXYs);

        //Add the rotated points to the result
        for (int i = 0; i < points.size(); i++) {
            result.add(new PointF(flattenXYs[i * 2 + 0], flattenXYs[i * 2 + 1]));
        }

        return result;
    }

    /**
     * Safe horizontal difference helpers (prevent zero).
     */
    private static float nonZeroHorizontalDiff(PointF a, PointF b) {
        // The result is signed. Only an exact zero becomes 1.
        float d = a.x - b.x;
        if (d == 0) return 1;
        return d;
    }

    /**
     * Extracts a simplified face contour polyline from a Face.
     * Returns an ArrayList of PointF representing the perimeter, or null if
     * the input face or required contour points are not available.
     *
     * All required FaceContour entries are validated before they are used.
     */
    public static ArrayList<PointF> extractContour(final Face face) {
        if (face == null) return null;

        //Check if all contours are available
        if (!hasAllContours(face)) return null;

        //Get the face contour
        List<PointF> inner_pts = face.getContour(FaceContour.FACE).getPoints();

        // Only an empty FACE list is rejected. The indices below need at least 36 FACE points, 15
        // in each eye list, 11 in UPPER_LIP_TOP, 8 in LOWER_LIP_BOTTOM and 5 in each eyebrow list;
        // fewer makes get() throw IndexOutOfBoundsException.
        if (inner_pts.isEmpty())
            return null;
        ArrayList<PointF> outer_contour_pts = new ArrayList<>();


        // The oval is walked from index 30 down toward 0, merging or skipping neighbors. It then
        // wraps through the top centre 0 to 33 and 31, giving 18 points mirrored about 0 and 18.
        outer_contour_pts.add(interpolateXY(inner_pts.get(30), inner_pts.get(29), 0.6f, 0.6f));
        addPoints(outer_contour_pts, inner_pts, 28);


        outer_contour_pts.add(interpolateXY(inner_pts.get(27), inner_pts.get(26), 0.35f, 0.35f));
        outer_contour_pts.add(interpolateXY(inner_pts.get(26), inner_pts.get(25), 0.7f, 0.7f));

        addPoints(outer_contour_pts, inner_pts, 23);


        outer_contour_pts.add(interpolateXY(inner_pts.get(21), inner_pts.get(20), 0.7f, 0.7f));

        addPoints(outer_contour_pts, inner_pts, 18);


        outer_contour_pts.add(interpolateXY(inner_pts.get(15), inner_pts.get(16), 0.7f, 0.7f));

        addPoints(outer_contour_pts, inner_pts, 13);


        outer_contour_pts.add(interpolateXY(inner_pts.get(10), inner_pts.get(11), 0.7f, 0.7f));
        outer_contour_pts.add(interpolateXY(inner_pts.get(9), inner_pts.get(10), 0.35f, 0.35f));

        addPoints(outer_contour_pts, inner_pts, 8);


        outer_contour_pts.add(interpolateXY(inner_pts.get(6), inner_pts.get(7), 0.6f, 0.6f));

        addPoints(outer_contour_pts, inner_pts, 5, 3);

        addPoints(outer_contour_pts, inner_pts, 0);

        addPoints(outer_contour_pts, inner_pts, 33, 31);


        List<PointF> l_eyebrow_top = face.getContour(FaceContour.LEFT_EYEBROW_TOP).getPoints();
        List<PointF> l_eyebrow_bottom = face.getContour(FaceContour.LEFT_EYEBROW_BOTTOM).getPoints();

        addPoints(outer_contour_pts, l_eyebrow_top, 3);
        addMidpoint(outer_contour_pts, l_eyebrow_top, 1, 2);
        outer_contour_pts.add(midpoint(l_eyebrow_top.get(0), l_eyebrow_bottom.get(0)));

        addMidpoint(outer_contour_pts, l_eyebrow_bottom, 1, 2);
        addPoints(outer_contour_pts, l_eyebrow_bottom, 3);
        outer_contour_pts.add(midpoint(l_eyebrow_top.get(4), l_eyebrow_bottom.get(4)));


        List<PointF> r_eyebrow_top = face.getContour(FaceContour.RIGHT_EYEBROW_TOP).getPoints();
        List<PointF> r_eyebrow_bottom = face.getContour(FaceContour.RIGHT_EYEBROW_BOTTOM).getPoints();

        outer_contour_pts.add(midpoint(r_eyebrow_top.get(4), r_eyebrow_bottom.get(4)));
        addPoints(outer_contour_pts, r_eyebrow_top, 3);
        addMidpoint(outer_contour_pts, r_eyebrow_top, 2, 1);
        outer_contour_pts.add(midpoint(r_eyebrow_top.get(0), r_eyebrow_bottom.get(0)));

        addMidpoint(outer_contour_pts, r_eyebrow_bottom, 2, 1);
        addPoints(outer_contour_pts, r_eyebrow_bottom, 3);


        // The left eye ends with its center, the midpoint of points 0 and 8. The right eye below
        // starts with that center, the same layout buildFaceContour uses.
        List<PointF> left_eye_list = face.getContour(FaceContour.LEFT_EYE).getPoints();

        addPoints(outer_contour_pts, left_eye_list, 8);
        addMidpoint(outer_contour_pts, left_eye_list, 5, 6);

        addPoints(outer_contour_pts, left_eye_list, 4);
        addMidpoint(outer_contour_pts, left_eye_list, 2, 3);

        addPoints(outer_contour_pts, left_eye_list, 0);
        addMidpoint(outer_contour_pts, left_eye_list, 14, 13);

        addPoints(outer_contour_pts, left_eye_list, 12);
        addMidpoint(outer_contour_pts, left_eye_list, 11, 10);
        addMidpoint(outer_contour_pts, left_eye_list, 0, 8);


        List<PointF> right_eye_list = face.getContour(FaceContour.RIGHT_EYE).getPoints();

        addMidpoint(outer_contour_pts, right_eye_list, 0, 8);
        addPoints(outer_contour_pts, right_eye_list, 0);

        addMidpoint(outer_contour_pts, right_eye_list, 2, 3);
        addPoints(outer_contour_pts, right_eye_list, 4);

        addMidpoint(outer_contour_pts, right_eye_list, 5, 6);
        addPoints(outer_contour_pts, right_eye_list, 8);

        addMidpoint(outer_contour_pts, right_eye_list, 11, 10);
        addPoints(outer_contour_pts, right_eye_list, 12);
        addMidpoint(outer_contour_pts, right_eye_list, 14, 13);


        face.getContour(FaceContour.NOSE_BRIDGE).getPoints();

        List<PointF> nose_bottom_list = face.getContour(FaceContour.NOSE_BOTTOM).getPoints();

        // nose_top_right and nose_top_left lie halfway between NOSE_BOTTOM point 1 and RIGHT_EYE
        // point 0 or LEFT_EYE point 8. They become the two upper corners of the nose shape.
        PointF nose_top_right = midpoint(nose_bottom_list.get(1), face.getContour(FaceContour.RIGHT_EYE).getPoints().get(0));
        PointF nose_top_left = midpoint(nose_bottom_list.get(1), face.getContour(FaceContour.LEFT_EYE).getPoints().get(8));

        addNoseBridge(outer_contour_pts, nose_bottom_list, nose_top_right, nose_top_left);


        // The mouth adds 18 points, as in buildFaceContour: 7 from UPPER_LIP_TOP, 3 each from
        // UPPER_LIP_BOTTOM and LOWER_LIP_TOP, and 5 from LOWER_LIP_BOTTOM.
        List<PointF> upper_lip_top = face.getContour(FaceContour.UPPER_LIP_TOP).getPoints();

        List<PointF> upper_lip_bottom = face.getContour(FaceContour.UPPER_LIP_BOTTOM).getPoints();

        addPoints(outer_contour_pts, upper_lip_top, 0);
        addMidpoint(outer_contour_pts, upper_lip_top, 2, 3);
        addPoints(outer_contour_pts, upper_lip_top, 4, 5, 6);
        addMidpoint(outer_contour_pts, upper_lip_top, 7, 8);
        addPoints(outer_contour_pts, upper_lip_top, 10);
        addPoints(outer_contour_pts, upper_lip_bottom, 6, 4, 2);


        List<PointF> lower_lip_top = face.getContour(FaceContour.LOWER_LIP_TOP).getPoints();

        List<PointF> lower_lip_bottom = face.getContour(FaceContour.LOWER_LIP_BOTTOM).getPoints();

        addPoints(outer_contour_pts, lower_lip_top, 6, 4, 2);


        addPoints(outer_contour_pts, lower_lip_bottom, 1);
        addMidpoint(outer_contour_pts, lower_lip_bottom, 3, 2);
        addPoints(outer_contour_pts, lower_lip_bottom, 4);
        addMidpoint(outer_contour_pts, lower_lip_bottom, 6, 5);
        addPoints(outer_contour_pts, lower_lip_bottom, 7);

        // Each cheek contour is read at index 0 only, giving one point per cheek.
        addPoints(outer_contour_pts, face.getContour(FaceContour.LEFT_CHEEK).getPoints(), 0);

        addPoints(outer_contour_pts, face.getContour(FaceContour.RIGHT_CHEEK).getPoints(), 0);

        return outer_contour_pts;
    }

    /**
     * Add a simplified eye contour (inner eye polygon) to `out` points list.
     * Uses safe span calculations to avoid zero scaling.
     */
    private static void addEyeContour(boolean isLeft, ArrayList<PointF> out, List<PointF> inner_contour, int... indices) {

        // indices must name at least 16 points. Points 0 and 8 set the pivot and the angle, top_h
        // reads 0 and 2 to 8, and bottom_h reads 8 to 15.
        ArrayList<PointF> eye_list = new ArrayList<>();

        // Collect all the selected indices to eye list
        for (int index : indices) {
            eye_list.add(new PointF(inner_contour.get(index).x, inner_contour.get(index).y));
        }

        // Calculate the pivot point between left and right most points
        PointF pivot = midpoint(eye_list.get(0), eye_list.get(8));

        // Calculate rotation angle (in degrees)
        float angle = (float) angleDegrees(eye_list.get(0), eye_list.get(8));

        // Rotate so that the eye is horizontal (pivot preserved)
        ArrayList<PointF> flat = rotatePoints(-angle, pivot, eye_list);

        // Compute safe vertical spans (avoid zero spans) using helper that compares selected points
        float top_h = pointsVerticalSpan(flat.get(0), flat.get(2), flat.get(3), flat.get(4), flat.get(5), flat.get(6), flat.get(7), flat.get(8));
        float bottom_h = pointsVerticalSpan(flat.get(0), flat.get(15), flat.get(14), flat.get(13), flat.get(12), flat.get(11), flat.get(10), flat.get(9), flat.get(8));
        // eye_w is the corner-to-corner width in the level frame. The pivot stays fixed under
        // rotation about itself, so pivot.y is a valid baseline in that frame.
        float eye_w = Math.abs(flat.get(8).x - flat.get(0).x);

        // Build a simplified eye polygon (ordered)
        eye_list.clear();

        // Left and right use mirrored height factors, 0.72 and 0.81 on top and 0.62 and 0.73
        // below. Example: a width of 40 and a top_h of 10 put the left eye's top points 10, 20 and
        // 30 right of point 0, at 7.2, 10 and 8.1 above the pivot.
        if (isLeft) {
            eye_list.add(new PointF(flat.get(0).x, flat.get(0).y));
            eye_list.add(new PointF(flat.get(0).x + 0.25f * eye_w, pivot.y - top_h * 0.72f));
            eye_list.add(new PointF(flat.get(0).x + 0.5f * eye_w, pivot.y - top_h));
            eye_list.add(new PointF(flat.get(0).x + 0.75f * eye_w, pivot.y - top_h * 0.81f));
            eye_list.add(new PointF(flat.get(8).x, flat.get(8).y));
            eye_list.add(new PointF(flat.get(0).x + 0.75f * eye_w, pivot.y + bottom_h * 0.62f));
            eye_list.add(new PointF(flat.get(0).x + 0.5f * eye_w, pivot.y + bottom_h));
            eye_list.add(new PointF(flat.get(0).x + 0.25f * eye_w, pivot.y + bottom_h * 0.73f));

        } else {
            eye_list.add(new PointF(flat.get(0).x, flat.get(0).y));
            eye_list.add(new PointF(flat.get(0).x + 0.25f * eye_w, pivot.y - top_h * 0.81f));
            eye_list.add(new PointF(flat.get(0).x + 0.5f * eye_w, pivot.y - top_h));
            eye_list.add(new PointF(flat.get(0).x + 0.75f * eye_w, pivot.y - top_h * 0.72f));
            eye_list.add(new PointF(flat.get(8).x, flat.get(8).y));
            eye_list.add(new PointF(flat.get(0).x + 0.75f * eye_w, pivot.y + bottom_h * 0.73f));
            eye_list.add(new PointF(flat.get(0).x + 0.5f * eye_w, pivot.y + bottom_h));
            eye_list.add(new PointF(flat.get(0).x + 0.25f * eye_w, pivot.y + bottom_h * 0.62f));

        }

        // Restore to original rotation
        ArrayList<PointF> restored = rotatePoints(angle, pivot, eye_list);

        // The left eye is emitted from point 8 over the top to point 0, back along the bottom,
        // with the pivot last. The right eye starts with the pivot.
        if (isLeft) {
            // polygon in reverse order, pivot last
            out.add(new PointF(restored.get(4).x, restored.get(4).y));
            out.add(new PointF(restored.get(3).x, restored.get(3).y));
            out.add(new PointF(restored.get(2).x, restored.get(2).y));
            out.add(new PointF(restored.get(1).x, restored.get(1).y));
            out.add(new PointF(restored.get(0).x, restored.get(0).y));
            out.add(new PointF(restored.get(7).x, restored.get(7).y));
            out.add(new PointF(restored.get(6).x, restored.get(6).y));
            out.add(new PointF(restored.get(5).x, restored.get(5).y));
            out.add(new PointF(pivot.x, pivot.y));                    // center

        } else {
            // pivot first, then the polygon in order
            out.add(new PointF(pivot.x, pivot.y));                    // center
            out.add(new PointF(restored.get(0).x, restored.get(0).y));
            out.add(new PointF(restored.get(1).x, restored.get(1).y));
            out.add(new PointF(restored.get(2).x, restored.get(2).y));
            out.add(new PointF(restored.get(3).x, restored.get(3).y));
            out.add(new PointF(restored.get(4).x, restored.get(4).y));
            out.add(new PointF(restored.get(5).x, restored.get(5).y));
            out.add(new PointF(restored.get(6).x, restored.get(6).y));
            out.add(new PointF(restored.get(7).x, restored.get(7).y));
        }
    }

    /**
     * Add a nose polygon segment to `out`.
     * The points are rotated around the second point of the list so that the
     * first and third points lie horizontally; derived widths/heights are
     * safeguarded to avoid zero-scaling.
     */
    private static void addNoseBridge(ArrayList<PointF> out, List<PointF> bridge_list, PointF top_right, PointF top_left) {

        // bridge_list must hold exactly three points. Indices 3 and 4 of flat below are
        // top_right and top_left only in that case.
        ArrayList<PointF> inner_bridge = new ArrayList<>();

        // Copy bridge list points (ensure no side effects)
        for (int i = 0; i < bridge_list.size(); i++) {
            inner_bridge.add(new PointF(bridge_list.get(i).x, bridge_list.get(i).y));
        }

        //Add extra points to create tringular shape
        inner_bridge.add(new PointF(top_right.x, top_right.y));
        inner_bridge.add(new PointF(top_left.x, top_left.y));

        //center for rotation - the second point
        PointF pivot = new PointF(inner_bridge.get(1).x, inner_bridge.get(1).y);

        //Calculate the angle between the points
        float angle = (float) angleDegrees(inner_bridge.get(0), inner_bridge.get(2));

        //Rotate the points
        ArrayList<PointF> flat = rotatePoints(-angle, pivot, inner_bridge);

        // Compute derived distances using safe helper methods
        float bridge_w = Math.abs(flat.get(2).x - flat.get(0).x);
        // The span covers all five points, including both upper corners, and is at least MIN_SPAN.
        float bridge_h = listVerticalSpan(flat);

        //Clear the used data
        inner_bridge.clear();

        // Add corrected points for nose brilge
        inner_bridge.add(interpolateXY(flat.get(0), flat.get(1), 0.15f, 0.15f));
        inner_bridge.add(new PointF(flat.get(1).x, flat.get(1).y));
        inner_bridge.add(interpolateXY(flat.get(2), flat.get(1), 0.15f, 0.15f));
        // Example: a width of 40 and a span of 20 move this point 1.2 outward and 6 toward smaller
        // y. Point 6 below mirrors it on the other side.
        inner_bridge.add(new PointF(flat.get(2).x + bridge_w * 0.03f, flat.get(2).y - bridge_h * 0.3f));

        //Add remaining points
        inner_bridge.add(new PointF(flat.get(3).x, flat.get(3).y));
        inner_bridge.add(new PointF(flat.get(4).x, flat.get(4).y));

        inner_bridge.add(new PointF(flat.get(0).x - bridge_w * 0.03f, flat.get(0).y - bridge_h * 0.3f));

        //Rotate to restore angle
        ArrayList<PointF> restored = rotatePoints(angle, pivot, inner_bridge);

        //add the 7 points to out in this order
        out.add(new PointF(restored.get(4).x, restored.get(4).y));
        // Output order: both upper corners, lifted point 2, point 2 moved 15% toward point 1,
        // point 1, point 0 moved likewise, then lifted point 0.
        out.add(new PointF(restored.get(5).x, restored.get(5).y));
        out.add(new PointF(restored.get(3).x, restored.get(3).y));
        out.add(new PointF(restored.get(2).x, restored.get(2).y));
        out.add(new PointF(restored.get(1).x, restored.get(1).y));
        out.add(new PointF(restored.get(0).x, restored.get(0).y));
        out.add(new PointF(restored.get(6).x, restored.get(6).y));
    }

}
