/*
 * Checks DelaunayMesh inside a large enclosing triangle using the empty-circumcircle rule. A grid
 * plus seeded random points is inserted, and no point may lie strictly inside any resulting
 * triangle's circumcircle. The test also checks that the triangles cover the outer triangle
 * exactly, by count and by summed area. Inserting a point a second time must add nothing.
 */
package com.evmelio.face.mixo.delaunay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class DelaunayMeshTest {

	/**
	 * Half the absolute cross product of the two edges from a; for the outer triangle this is
	 * 20000 times 20000 over 2, which is 200000000.
	 */
	static double area(Vertex a, Vertex b, Vertex c) {
		return Math.abs((b.coord(0) - a.coord(0)) * (c.coord(1) - a.coord(1)) - (b.coord(1) - a.coord(1)) * (c.coord(0) - a.coord(0))) / 2;
	}

	@Test
	public void everyTriangleOfAGridWithScatteredPointsIsDelaunay() {
		// The corners are far outside the 640 by 800 range, so every inserted point lies strictly
		// inside.
		Vertex[] outer = { new Vertex(-10000, -10000), new Vertex(10000, -10000), new Vertex(0, 10000) };
		DelaunayMesh mesh = new DelaunayMesh(new Triangulation(outer));
		List<Vertex> points = new ArrayList<>();
		// A 5x5 grid, whose squares have four points on one circle, and 40 scattered points.
		for (int i = 0; i < 25; i++) points.add(new Vertex(i % 5 * 160, i / 5 * 200));
		// Seed 7 keeps the scattered points, and any repeats among them, the same on every run.
		Random random = new Random(7);
		for (int i = 0; i < 40; i++) points.add(new Vertex(random.nextInt(640), random.nextInt(800)));
		// Every point goes in twice: the repeat is ignored.
		for (Vertex v : points) mesh.insert(v);
		for (Vertex v : points) mesh.insert(v);
		// Counted as a set because a random point may repeat a grid point or another random point;
		// this relies on Vertex equals and hashCode.
		int distinct = new HashSet<>(points).size();
		// The corners join the check list after counting, so circumcircles are tested against them
		// without counting them as inner points.
		points.add(outer[0]);
		points.add(outer[1]);
		points.add(outer[2]);

		double total = 0;
		List<Triangulation> triangles = new ArrayList<>();
		for (Triangulation t : mesh) triangles.add(t);
		for (Triangulation t : triangles) {
			Vertex[] c = t.toArray(new Vertex[0]);
			total += area(c[0], c[1], c[2]);
			double ax = c[0].coord(0), ay = c[0].coord(1), bx = c[1].coord(0), by = c[1].coord(1), cx = c[2].coord(0), cy = c[2].coord(1);
			// d is twice the signed area; collinear corners would make it zero, giving NaN, and
			// the assertion below would fail.
			double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
			double ux = ((ax * ax + ay * ay) * (by - cy) + (bx * bx + by * by) * (cy - ay) + (cx * cx + cy * cy) * (ay - by)) / d;
			double uy = ((ax * ax + ay * ay) * (cx - bx) + (bx * bx + by * by) * (ax - cx) + (cx * cx + cy * cy) * (bx - ax)) / d;
			double r = Math.hypot(ax - ux, ay - uy);
			for (Vertex p : points) {
				// The relative 1e-9 slack lets the four corners of a grid square lie on one
				// circle; a point clearly inside still fails.
				assertTrue(Math.hypot(p.coord(0) - ux, p.coord(1) - uy) >= r * (1 - 1e-9));
			}
		}
		// The triangles tile the outer one: n inner points make 2n + 1 of them.
		assertEquals(2 * distinct + 1, triangles.size());
		// The summed areas must match the outer area within 1e-3, so the triangles leave no gap
		// and do not overlap.
		assertEquals(area(outer[0], outer[1], outer[2]), total, 1e-3);
	}
}
