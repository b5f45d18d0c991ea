/*
 * Keeps a growing set of triangles that starts as one outer triangle and is re-triangulated
 * locally on each insert. Triangles are compared by identity, since Triangulation keeps Object's
 * equals; vertices are compared by coordinates.
 */
package com.evmelio.face.mixo.delaunay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Delaunay triangulation built one point at a time inside an outer triangle (Bowyer-Watson):
 * the triangles whose circumcircle holds the new point are removed and the hole is refilled with
 * triangles fanning out from it. Iterating gives every triangle, the outer corners' included.
 */
public class DelaunayMesh implements Iterable<Triangulation> {
	private final Set<Triangulation> triangles = new LinkedHashSet<>();
	private final Set<Vertex> vertices = new HashSet<>();

	public DelaunayMesh(Triangulation outer) {
		triangles.add(outer);
		vertices.addAll(outer);
	}

	/**
	 * Adds v, which must lie inside the outer triangle. A point already in the mesh is ignored.
	 */
	public void insert(Vertex v) {
		// Set.add returns false for a vertex equal in coordinates to one already inserted, so a
		// duplicate never reaches the cavity search.
		if (!vertices.add(v)) return;
		List<Triangulation> cavity = new ArrayList<>();
		for (Triangulation t : triangles) {
			if (t.circleContains(v)) cavity.add(t);
		}
		// The cavity's border is made of the edges that only one removed triangle has.
		List<Vertex[]> border = new ArrayList<>();
		for (Triangulation t : cavity) {
			for (int i = 0; i < 3; i++) {
				Vertex a = t.get(i), b = t.get((i + 1) % 3);
				boolean shared = false;
				for (Triangulation o : cavity) {
					// An edge that another removed triangle also has lies inside the cavity and
					// disappears with it.
					if (o != t && o.contains(a) && o.contains(b)) shared = true;
				}
				if (!shared) border.add(new Vertex[] { a, b });
			}
		}
		triangles.removeAll(cavity);
		for (Vertex[] edge : border) {
			// The fan's corner order follows each border edge, not a fixed winding; circleContains
			// checks orientation, so later inserts still test these triangles correctly.
			triangles.add(new Triangulation(edge[0], edge[1], v));
		}
	}

	@Override
	public Iterator<Triangulation> iterator() {
		return triangles.iterator();
	}
}
