/*
 * Keeps its corners in a private copy and exposes them as a read-only collection; the mesh uses
 * get, contains and the in-circle test.
 */
package com.evmelio.face.mixo.delaunay;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * One triangle of the mesh: its three corners.
 */
public class Triangulation extends AbstractCollection<Vertex> {
	private final Vertex[] corners;

	public Triangulation(Vertex... corners) {
		this.corners = corners.clone();
	}

	@Override
	public Iterator<Vertex> iterator() {
		return Arrays.asList(corners).iterator();
	}

	@Override
	public int size() {
		return corners.length;
	}

	Vertex get(int i) {
		return corners[i];
	}

	/**
	 * True when v lies strictly inside the circle through the three corners.
	 */
	boolean circleContains(Vertex v) {
		double ax = corners[0].coord(0) - v.coord(0), ay = corners[0].coord(1) - v.coord(1);
		double bx = corners[1].coord(0) - v.coord(0), by = corners[1].coord(1) - v.coord(1);
		double cx = corners[2].coord(0) - v.coord(0), cy = corners[2].coord(1) - v.coord(1);
		double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
				- (bx * bx + by * by) * (ax * cy - cx * ay)
				+ (cx * cx + cy * cy) * (ax * by - bx * ay);
		double orientation = (corners[1].coord(0) - corners[0].coord(0)) * (corners[2].coord(1) - corners[0].coord(1))
				- (corners[1].coord(1) - corners[0].coord(1)) * (corners[2].coord(0) - corners[0].coord(0));
		// The determinant's sign means inside only for counter-clockwise corners, so the
		// orientation flips the test. Example: corners (0,0), (2,0), (0,2) give orientation 4. v =
		// (1,1) gives det 8, so the result is true; v = (3,3) gives det -24, so it is false.
		return orientation > 0 ? det > 0 : det < 0;
	}
}
