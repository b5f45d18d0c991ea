/*
 * Holds a face as a list of landmark points addressed by 1-based id, and derives face measures
 * from them. Points are replaced through parseCoords, parseScaled, setPointsFromFloats,
 * setPointsFromInts or copyFrom, and each of these then calls computeMeasures. computeMeasures
 * fills width, height, angle and the feature points only when exactly 77 points are present;
 * otherwise it keeps the earlier values. scale, translate and translateRange also recompute the
 * measures, while clampToBounds and rotatePoints move points without doing so. toCoordString and
 * mapToString write the comma-separated x,y form that parseCoords reads.
 */
package com.velvitia.base.faceinfo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

public class FaceShape {
  // filled with x,y coordinates, addressed by 1-based point id
  public ArrayList<PointF> points = new ArrayList<PointF>();

  // some useful measures for mouth and face location
  public double width = 0;
  public double height = 0;
  public double angle = 0;

  public PointF leftEye = null;
  public PointF rightEye = null;
  public PointF chin = null;
  public PointF mouthCenter = null;
  public PointF noseTip = null;
  public PointF eyeCenter = null;

  /**
   * Stored by setOffset and copied by copyFrom, but no computation in this class reads them.
   */
  public double offsetX = 0;
  public double offsetY = 0;
  public double offsetZ = 0;
  // image width and height
  public int imageWidth = 0;
  public int imageHeight = 0;

  private final double ratioOne = 0.125;
  private final double ratioTwo = 0.2;
  private final double ratioThree = 0.13;
  private final double ratioFour = 0.19;
  private final double ratioFive = 0.14;
  private final double ratioSix = 0.192;
  private final double ratioSeven = 0.22;
  private final double ratioEight = 0.235;
  private final double ratioNine = 0.135;
  private final double ratioTen = 0.19;
  private final double ratioEleven = 0.129;
  private final double ratioTwelve = 0.157;
  private final double ratioThirteen = 0.3;
  private final double ratioFourteen = 0.3;
  private final double scale = 2;

  /**
   * Set only by translate, to the last offset it applied truncated to int; parseCoords takes its
   * own shift arguments and leaves these untouched.
   */
  public int shiftX = 0;
  public int shiftY = 0;

  private void normalize(int[] coords) {
    int minx = -1, maxx = -1, miny = -1, maxy = -1;
    for (int i = 0; i < coords.length / 2; ++i) {

      int x, y;
      x = coords[i * 2];
      y = coords[i * 2 + 1];

      if (minx == -1 || minx > x)
        minx = x;

      if (maxx == -1 || maxx < x)
        maxx = x;

      if (miny == -1 || miny > y)
        miny = y;

      if (maxy == -1 || maxy < y)
        maxy = y;
    }
    String results = "";

    for (int i = 0; i < coords.length / 2; ++i) {
      int x, y;
      x = coords[i * 2] - minx;
      y = coords[i * 2 + 1] - miny;
      if (results.length() > 0)
        results += ",";
      results += String.valueOf(x) + "," + String.valueOf(y);
    }
  }

  /**
   * Writes each point as a truncated integer x,y pair joined by commas, so (12.7, 40.2) and (3, 5)
   * become "12,40,3,5". An empty list gives an empty string.
   */
  public String toCoordString() {
    String coords = "";

    for (int i = 0; i < points.size(); ++i) {
      PointF mark = points.get(i);
      if (coords.length() != 0) {
        coords += ",";
      }
      coords += (String.valueOf((int) (mark.x)) + "," + String.valueOf((int) (mark.y)));
    }

    return coords;

  }

  /**
   * Maps copies of the points through mat followed by the inverse of invMat, because postConcat
   * puts tmpMat after mat. temp is scratch supplied by the caller and is overwritten. If invMat
   * cannot be inverted, invert returns false and leaves tmpMat as identity, so only mat is
   * applied.
   */
  public String mapToString(Matrix mat, Matrix invMat, Matrix temp) {
    float[] array = new float[points.size() * 2];
    Matrix tmpMat = new Matrix();
    invMat.invert(tmpMat);

    temp.set(mat);
    temp.postConcat(tmpMat);

    for (int i = 0; i < points.size(); ++i) {
      array[i * 2] = points.get(i).x;
      array[i * 2 + 1] = points.get(i).y;
    }

    temp.mapPoints(array);

    String str = "";
    for (int i = 0; i < array.length; ++i) {
      if (str.length() != 0) {
        str += ",";
      }
      if (i % 2 == 0) {

        str += String.valueOf((int) (array[i]));
      } else {
        str += String.valueOf((int) (array[i]));
      }

    }
    return str;
  }

  /**
   * Pulls each point to at least 10 pixels inside every edge: with width 100, an x of 95 becomes
   * 90 and an x of 3 becomes 10. Measures are not recomputed.
   */
  public void clampToBounds(int width, int height) {
    for (int i = 0; i < points.size(); ++i) {
      PointF p = points.get(i);
      if (p.x <= 10)
        p.x = 10;
      if (p.x >= width - 10)
        p.x = width - 10;
      if (p.y <= 10)
        p.y = 10;
      if (p.y >= height - 10)
        p.y = height - 10;
    }

  }

  /**
   * Returns a new shape whose points are truncated to int, mapped through mat, then truncated
   * again by setPointsFromFloats. This shape is unchanged, and offsets, size and shift are not
   * carried over.
   */
  public FaceShape transform(Matrix mat) {
    FaceShape face = new FaceShape();
    float[] array = new float[points.size() * 2];
    for (int i = 0; i < points.size(); ++i) {
      array[i * 2] = (int) (points.get(i).x);
      array[i * 2 + 1] = (int) (points.get(i).y);
    }
    mat.mapPoints(array);
    face.setPointsFromFloats(array);
    return face;

  }

  /**
   * Ids above zero are turned into 0-based indexes, so ids 0 and 1 both pick the first point.
   */
  public PointF midpoint(int one, int two) {
    if (points.size() == 0)
      return null;
    if (one > 0)
      one -= 1;
    if (two > 0)
      two -= 1;
    return midpointOf(points.get(one), points.get(two));
  }

  public PointF midpointOf(PointF one, PointF two) {
    return new PointF((one.x + two.x) / 2.0f, (one.y + two.y) / 2.0f);
  }

  /**
   * Euclidean distance between two 1-based ids, or 0 with no points; for example, (0,0) and (3,4)
   * give 5.
   */
  public double distance(int one, int two) {
    if (points.size() == 0)
      return 0;
    if (one > 0)
      one -= 1;
    if (two > 0)
      two -= 1;
    PointF p1 = points.get(one);
    PointF p2 = points.get(two);

    return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
  }

  public void draw(Canvas canvas) {
    drawPoints(canvas, Color.RED);
  }

  /**
   * Each point becomes a filled circle of radius 3 in the given colour.
   */
  public void drawPoints(Canvas canvas, int color) {
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);

    for (int i = 0; i < points.size(); ++i) {
      PointF mark = points.get(i);
      canvas.drawCircle(mark.x, mark.y, 3, paint);
    }
  }

  /**
   * Replaces the points with consecutive integer x,y pairs, subtracting the shift from each:
   * "110,60,30,20" with shift (10,20) gives (100,40) and (20,0). A trailing unpaired value is
   * dropped by the halving, and Integer.valueOf throws NumberFormatException on a non-integer
   * token. Null or empty input returns 0 and leaves the list untouched.
   */
  public int parseCoords(String coords, int shiftX, int shiftY) {
    if (coords == null || coords.length() == 0)
      return 0;
    String[] position;
    position = coords.split("\\,");
    points.clear();
    for (int i = 0; i < position.length / 2; i++) {
      PointF mark = new PointF(Integer.valueOf(position[i * 2]) - shiftX,
          Integer.valueOf(position[i * 2 + 1]) - shiftY);
      points.add(mark);

    }
    computeMeasures();
    return points.size();
  }

  /**
   * Reads the parseCoords format but scales each value by newWidth/orgWidth and
   * newHeight/orgHeight and truncates it: scaling 640x480 down to 320x240 turns "100,51" into
   * (50,25).
   */
  public int parseScaled(String coords, int orgWidth, int orgHeight,
                         int newWidth, int newHeight) {
    if (coords == null || coords.length() == 0)
      return 0;
    String[] position;
    position = coords.split("\\,");
    float scaleX, scaleY;
    scaleX = (float) newWidth / orgWidth;
    scaleY = (float) newHeight / orgHeight;
    points.clear();
    for (int i = 0; i < position.length / 2; i++) {
      PointF mark = new PointF((int) (Integer.valueOf(position[i * 2])
          * scaleX),
          (int) (Integer.valueOf(position[i * 2 + 1]) * scaleY));
      points.add(mark);

    }
    computeMeasures();
    return points.size();
  }

  public PointF getPoint(int pointID) {
    if (points.size() == 0)
      return null;
    if (pointID > 0)
      pointID -= 1;
    return points.get(pointID);
  }

  /**
   * Returns a copy, so the stored point is never moved. Each offset component is subtracted only
   * when positive, so an offset of (-5, 8) leaves x alone and lowers y by 8.
   */
  public PointF getPointOffset(int pointID, PointF offset) {
    if (points.size() == 0)
      return null;
    if (pointID > 0)
      pointID -= 1;
    PointF pt = new PointF(points.get(pointID).x, points.get(pointID).y);
    if (offset.x > 0)
      pt.x -= offset.x;
    if (offset.y > 0)
      pt.y -= offset.y;
    return pt;
  }

  /**
   * With no points, getPointOffset returns null and the additions below throw
   * NullPointerException.
   */
  public PointF getPointShifted(int pointID, PointF offset, int x, int y) {
    PointF pt = getPointOffset(pointID, offset);
    pt.x += x;
    pt.y += y;
    return pt;
  }

  /**
   * Gives the angle, in degrees from -180 to 180, of the vector from p2 to p1, as atan2 returns
   * it.
   */
  protected double angleBetween(int p1, int p2) {
    PointF pt1 = getPoint(p1);
    PointF pt2 = getPoint(p2);
    return Math.atan2((pt1.y - pt2.y), (pt1.x - pt2.x)) * 180
        / Math.PI;
  }

  public PointF getCenter() {
    // getBounds stores width/height in right/bottom
    Rect rect = getBounds(55, 59);

    return new PointF(rect.left + rect.right / 2, rect.top + rect.bottom
        / 2);
  }

  public float getRotatedHeight() {
    Matrix mat = new Matrix();
    mat.reset();
    // Needs noseTip, so computeMeasures must have run. Undoing the face angle around the nose
    // tip turns the eye-to-mouth difference into a vertical distance. Its callers hold 75-point
    // FaceShape2 faces, whose inner lip centres are 64 and 67.
    mat.postRotate((float) -angle, noseTip.x, noseTip.y);

    PointF eye = midpoint(31, 41);
    PointF mouth = midpoint(64, 67);
    float[] arr = new float[] { eye.x, eye.y, mouth.x, mouth.y };
    mat.mapPoints(arr);

    return Math.abs(arr[3] - arr[1]);

  }

  /**
   * Covers the inclusive 1-based id range, truncating coordinates as it compares them. Returns
   * null with no points.
   */
  public Rect getBounds(int startPoint, int endPoint) {
    if (points.size() == 0)
      return null;

    int minx = -1, maxx = -1, miny = -1, maxy = -1;
    for (int pt = startPoint; pt <= endPoint; pt++) {
      PointF mark = getPoint(pt);
      if (minx == -1 || minx > mark.x)
        minx = (int) mark.x;
      if (miny == -1 || miny > mark.y)
        miny = (int) mark.y;
      if (maxx == -1 || maxx < mark.x)
        maxx = (int) mark.x;
      if (maxy == -1 || maxy < mark.y)
        maxy = (int) mark.y;
    }
    // Rect's right and bottom receive width and height here, not the far corner.
    return new Rect(minx, miny, maxx - minx, maxy - miny);
  }

  /**
   * The early return keeps every id read below in range, since the highest id used is 76.
   */
  protected void computeMeasures() {
    if (points.size() == 0 || points.size() != 77)
      return;

    width = distance(3, 11);
    height = distance(15, 7);

    // compute angle from points 29 and 30
    PointF pt = getPoint(29);
    PointF pt2 = getPoint(30);
    angle = Math.atan2((pt.y - pt2.y), (pt.x - pt2.x)) * 180
        / Math.PI;
    // find left and right eyes from points 31-35 and 41-45
    leftEye = midpoint(31, 35);
    rightEye = midpoint(41, 45);
    eyeCenter = midpoint(31, 41);

    // chin: x from the midpoint of 59/55, y from the midpoint of 50/57
    chin = new PointF(midpoint(59, 55).x, midpoint(50, 57).y);
    // find the center of the mouth
    mouthCenter = new PointF(midpoint(63, 75).x, midpoint(63, 75).y);

    noseTip = midpointOf(midpoint(33, 43), midpoint(76, 74));
  }

  /**
   * Rotates the inclusive 1-based id range by angle degrees around center and writes the truncated
   * results back into the same PointF objects. The local array shadows the points field, and
   * angle, noseTip and the other measures keep their old values.
   */
  public void rotatePoints(PointF center, float angle, int startPoint,
                           int endPoint) {
    int sp = startPoint, ep = endPoint;
    float[] points = new float[(ep - sp + 1) * 2];
    for (int i = 0; i < points.length / 2; ++i) {
      points[i * 2 + 0] = getPoint(i + sp).x;
      points[i * 2 + 1] = getPoint(i + sp).y;
    }
    Matrix mat = new Matrix();
    mat.reset();
    mat.postRotate(angle, center.x, center.y);
    mat.mapPoints(points);
    for (int i = 0; i < points.length / 2; ++i) {
      getPoint(i + sp).x = (int) points[i * 2 + 0];
      getPoint(i + sp).y = (int) points[i * 2 + 1];
    }
  }

  /**
   * Truncates each product, so an x of 101 with scaleX 0.5 becomes 50.
   */
  public void scale(float scaleX, float scaleY) {
    for (int i=0; i < points.size(); ++i) {
      points.get(i).x = (int)(points.get(i).x * scaleX);
      points.get(i).y = (int)(points.get(i).y * scaleY);
    }
    computeMeasures();
  }

  /**
   * Each point is copied into a new PointF, so later edits to either shape leave the other alone.
   * The offsets pass through int and lose any fraction, and shiftX and shiftY are not copied.
   */
  public void copyFrom(FaceShape face) {
    points.clear();
    for (int i = 0; i < face.points.size(); ++i) {
      PointF mark = new PointF(face.points.get(i).x, face.points.get(i).y);
      points.add(mark);
    }

    setOffset((int) face.offsetX, (int) face.offsetY, (int) face.offsetZ);
    setSize(face.imageWidth, face.imageHeight);

    computeMeasures();
  }

  public void setOffset(int offsetX, int offsetY, int offsetZ) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;

  }

  /**
   * Truncates each value to int and reads pairs, so an odd final value is ignored.
   */
  public void setPointsFromFloats(float[] markArray) {
    points.clear();
    for (int i = 0; i < markArray.length / 2; ++i) {
      PointF mark = new PointF((int) markArray[i * 2],
          (int) markArray[i * 2 +1]);
      points.add(mark);
    }
    computeMeasures();

  }

  public void setPointsFromInts(int[] markArray) {
    points.clear();
    for (int i = 0; i < markArray.length / 2; ++i) {
      PointF mark = new PointF(markArray[i * 2], markArray[i * 2 + 1]);
      points.add(mark);
    }
    computeMeasures();
  }


  public void setSize(int width, int height) {
    imageWidth = width;
    imageHeight = height;
  }

  /**
   * Moves only the inclusive 1-based id range; unlike translate, it leaves shiftX and shiftY
   * unchanged.
   */
  public void translateRange(PointF offset, int start, int end) {
    for (int i = start; i <= end; ++i) {
      points.get(i - 1).x -= offset.x;
      points.get(i - 1).y -= offset.y;
    }
    computeMeasures();
  }

  /**
   * Moves all points by minus offset and records the offset, truncated to int, in shiftX and
   * shiftY.
   */
  public void translate(PointF offset) {
    for (int i = 0; i < points.size(); ++i) {
      points.get(i).x -= offset.x;
      points.get(i).y -= offset.y;
    }
    shiftX = (int) offset.x;
    shiftY = (int) offset.y;
    computeMeasures();
  }

}
