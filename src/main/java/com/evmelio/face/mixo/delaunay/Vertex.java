/*
 * An immutable 2-D point with value equality, so HashSet and Collection.contains find a vertex by
 * its coordinates.
 */
package com.evmelio.face.mixo.delaunay;

/**
 * A point of the mesh. Two vertices at the same place are equal.
 */
public class Vertex {
	private final double[] coords;

	public Vertex(double x, double y) {
		coords = new double[] { x, y };
	}

	/**
	 * Coordinate i: 0 is x, 1 is y.
	 */
	public double coord(int i) {
		return coords[i];
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vertex)) return false;
		Vertex v = (Vertex) o;
		return coords[0] == v.coords[0] && coords[1] == v.coords[1];
	}

	@Override
	public int hashCode() {
		// Mixes x and y with multiplier 31, so (1,2) and (2,1) get different hashes.
		return Double.hashCode(coords[0]) * 31 + Double.hashCode(coords[1]);
	}
}
