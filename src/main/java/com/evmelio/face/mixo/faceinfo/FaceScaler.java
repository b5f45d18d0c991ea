package com.evmelio.face.mixo.faceinfo;

import android.graphics.PointF;
import android.graphics.Rect;

public class FaceScaler extends FacePoints {
    Rect bounds = new Rect();

    /**
     * Scales bounds and every point in place by one factor, capping x at maxX and y at maxY
     * after scaling, e.g. 300 * 2 = 600 becomes 500 when maxX is 500.
     */
    public void scaleBounds(float scale, int maxX, int maxY) {
        bounds.left = (int) Math.min(bounds.left * scale, maxX);
        bounds.top = (int) Math.min(bounds.top * scale, maxY);
        bounds.right = (int) Math.min(bounds.right * scale, maxX);
        bounds.bottom = (int) Math.min(bounds.bottom * scale, maxY);

        for (int i = 0; i < points.size(); i++) {
            PointF pnt = points.get(i);
            pnt.x = Math.min(pnt.x * scale, maxX);
            pnt.y = Math.min(pnt.y * scale, maxY);
        }
    }

    // face_data holds x,y pairs; the pairs from face_idx up to face_idx_end become points
    public void setFaceData(Rect face_bounds, long[] face_data, int face_idx, int face_idx_end) {
        if (face_idx < 0 || face_idx_end < 0 || face_idx >= face_data.length || face_idx_end > face_data.length)
            throw new RuntimeException("Out of bound! in face detect size");

        // Copies face_bounds' edges, so scaling leaves the caller's Rect as it was.
        bounds.set(face_bounds);
        // Points are appended, so repeated calls add to the existing ones.
        for (int i = face_idx; i < face_idx_end; i += 2) {
            PointF p = new PointF(face_data[i], face_data[i + 1]);
            points.add(p);
        }
    }
}
