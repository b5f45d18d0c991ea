/*
 * Warps a face picture by moving a triangle mesh built over it. loadImage or loadResource fits the
 * picture into a 640x800 bitmap, rescales baseShape to it, resets targetShape to baseShape and
 * calls triangulate. triangulate runs a Delaunay triangulation over the bitmap border and the
 * landmarks and stores each triangle's corners in meshCoords. vertexGroups link each landmark to
 * the mesh vertices lying on it, so the blend and morph methods copy meshCoords and rewrite only
 * those entries. Those methods need triangulate to have run and need vertexGroups to hold an entry
 * for every landmark they loop over.
 */
package com.evmelio.face.mixo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velvitia.base.faceinfo.FaceShape;
import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.util.ImageUtil;
import com.evmelio.face.mixo.delaunay.DelaunayMesh;
import com.evmelio.face.mixo.delaunay.Triangulation;
import com.evmelio.face.mixo.delaunay.Vertex;

import java.util.ArrayList;
import java.util.List;

public class FaceWarp {
/**
 * Half the size of the outer triangle the mesh is built in; addValidVertices rejects triangles
 * that reach it.
 */
protected static int LIMIT=10000;
public String imagePath=null;
/**
 * Landmarks of the loaded picture in bitmap pixels; the mesh is built on them, and
 * interpolateMesh, morphWithMatrix and blendWithMatrix measure their moves from them.
 */
protected FaceShape2 baseShape=null;
/**
 * Edited landmarks: moveToward fills them, getTargetMesh pins the matching vertices to them, and
 * when empty, getActiveShape falls back to baseShape.
 */
public FaceShape2 targetShape=null;
public Bitmap bitmap=null;
/**
 * x,y pairs of the triangle corners: vertex k sits at 2k and 2k+1, and each triangle takes six
 * consecutive floats; null until triangulate runs.
 */
public float[] meshCoords=null;
/**
 * Entry i lists the vertex numbers in meshCoords whose coordinates equal landmark i+1; a landmark
 * shared by several triangles has several entries.
 */
List<VertexGroup> vertexGroups=new ArrayList<FaceWarp.VertexGroup>();

/**
 * Pixel size the shape coordinates refer to; loadImage, loadResource and resize rescale the shapes
 * from it.
 */
public int width=0;
public int height=0;


/**
 * targetShape starts out built from the same base shape, and the bitmap stays null until loadImage
 * or loadResource.
 */
public FaceWarp(FaceShape baseShape, String path, int w, int h)
{
	this.baseShape=new FaceShape2(baseShape);
	this.targetShape=new FaceShape2(baseShape);
	bitmap=null;
	imagePath=path;
	width=w;
	height=h;
}

public FaceWarp(FaceShape2 baseShape, String path, int w, int h)
{
	this.baseShape=new FaceShape2(baseShape);
	this.targetShape=new FaceShape2(baseShape);
	bitmap=null;
	imagePath=path;
	width=w;
	height=h;
}


public FaceWarp(FaceShape2 baseShape, FaceShape2 targetShape, String path, int w, int h)
{
	this.baseShape=new FaceShape2(baseShape);
	this.targetShape=new FaceShape2(targetShape);
	bitmap=null;
	imagePath=path;
	width=w;
	height=h;
}

public FaceWarp(FaceShape2 baseShape,  int w, int h)
{
	this.baseShape=new FaceShape2(baseShape);
	this.targetShape=new FaceShape2(baseShape);
	bitmap=null;
	imagePath=null;
	width=w;
	height=h;
}

/**
 * Builds targetShape from baseWarp's base landmarks, scaled by a factor taken from the landmark 3
 * to 11 distance and shifted by the nose-tip difference. At scaleRatio 0 the factor is b1/b2 and
 * at 1 it is 1; with b1=120, b2=100 and scaleRatio 0.5 it is 0.2*0.5+1 = 1.1.
 */
private void scaleToTarget(FaceWarp baseWarp, double scaleRatio)
{
	FaceShape2 fc=new FaceShape2(baseWarp.baseShape);
	double b1=baseShape.distance(3,11);
	double b2=fc.distance(3,11);
	float sx=(float) ((b1/b2-1.)*(1.-scaleRatio)+1.);
	fc.scale(sx,sx);
	float dx=fc.noseTip.x-baseShape.noseTip.x;
	float dy=fc.noseTip.y-baseShape.noseTip.y;
	fc.translate(new PointF(dx,dy));
	this.targetShape.copyFrom(fc);	
}

protected void addVertex(DelaunayMesh tm, PointF pt) {
	tm.insert(new Vertex(pt.x, pt.y));
}

/**
 * Adds a triangle's corners all or none, so coords always holds a multiple of three and vertex k
 * belongs to triangle k/3. The bound test is strict, so a vertex at exactly ±LIMIT counts as
 * outside, which drops every triangle using a corner of the outer triangle.
 */
protected void addValidVertices(ArrayList<PointF> coords, Vertex[] varray)
{
	int k=0;
	// triangles touching the outer bounding triangle are skipped
	for (k = 0; k < varray.length; k++) {
		float x=(float)varray[k].coord(0);
		float y=(float)varray[k].coord(1);
	
		if(!(x<LIMIT && x>-LIMIT && y<LIMIT && y>-LIMIT))
		{
			return ;
		}		
	}
	for (k = 0; k < varray.length; k++) {
		addPoint(coords,(float)varray[k].coord(0),(float)varray[k].coord(1));
	}
}

protected void addPoint(ArrayList<PointF> points, float x, float y)
{
	points.add(new PointF(x,y));		
}

public static class VertexGroup
{
	List<Integer> indices=new ArrayList<Integer>();
}

/**
 * Drops the mesh, bitmap and groups but keeps both shapes; triangulate has to run again, through
 * loadImage or loadResource, before any mesh method is used.
 */
public void release()
{
	this.meshCoords=null;
	if(bitmap!=null)
	{
		if(bitmap.isRecycled()==false)
		{
			bitmap.recycle();
		}
		bitmap=null;
	}
	for(int i=0;i<vertexGroups.size();i++)
	{
		vertexGroups.get(i).indices.clear();
	}
	vertexGroups.clear();
}

/**
 * idx is the 1-based landmark number; for each vertex on it, all three corners of that vertex's
 * triangle are drawn as dots of radius 1.5.
 */
public void drawMeshPoints(float[] coords, Canvas canvas, int idx, int color)
{
	float r=1.5f;
	Paint p=new Paint();
	p.setColor(color);
	p.setStyle(Paint.Style.FILL);
	p.setStrokeWidth(1.5f);
	VertexGroup vg=vertexGroups.get(idx-1);
	for(int i=0;i<vg.indices.size();i++)
	{
		int gv=vg.indices.get(i);
		// start of the triangle that holds this vertex
		int off=(gv/3)*3*2;
		// Vertex 7 lies in triangle 2, so off is 12 and coords 12 to 17 are drawn.
		canvas.drawCircle(coords[off+0],coords[off+1], r, p);
		canvas.drawCircle(coords[off+2],coords[off+3], r, p);
		canvas.drawCircle(coords[off+4],coords[off+5], r, p);		
	}
}

public void setPoint(int maxWidth, int maxHeight, PointF faceLeftEyeBottom) {
	baseShape.fitInBounds(maxWidth,maxHeight,faceLeftEyeBottom);
	targetShape.fitInBounds(maxWidth,maxHeight,faceLeftEyeBottom);
}

/**
 * Copies meshCoords and moves every vertex of landmark i+1 onto the same landmark of targetShape,
 * while border vertices keep their places; meshCoords must already be set.
 */
public float[] getTargetMesh() {
	float[] newCoords=meshCoords.clone();
	for(int i=0;i<targetShape.points.size();i++)
	{
		PointF pt=targetShape.getPoint(i+1);
		VertexGroup vg=vertexGroups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]=pt.x;
			newCoords[off+1]=pt.y;
		}
	}
	return newCoords;
}

public FaceShape2 getActiveShape() {
	if(targetShape.points.size()>0)
	{
		return targetShape;
	}
	return baseShape;
}

/**
 * Shifts each landmark's vertices by ratio times the gap from this base landmark to targetWarp's,
 * cut to whole pixels: a gap of 11 at ratio 0.5 gives (int)5.5 = 5. A ratio of 0 returns the copy
 * unchanged, and targetWarp must not be null, since it is read before the checks.
 */
public float[] interpolateMesh(FaceWarp targetWarp, double ratio) {
	FaceShape2 otherShape=targetWarp.baseShape;
	if(meshCoords==null || baseShape==null)
	{
		return null;
	}
	float[] newCoords=meshCoords.clone();
	if(ratio==0.0)
	{
		return newCoords;
	}
	for(int j=0;j<otherShape.points.size();j++)
	{
		PointF p1=otherShape.getPoint(j+1);
		PointF p2=this.baseShape.getPoint(j+1);
		int dx=(int) ((p1.x-p2.x)*ratio);
		int dy=(int) ((p1.y-p2.y)*ratio);
		VertexGroup vg=vertexGroups.get(j);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]=newCoords[off+0]+dx;
			newCoords[off+1]=newCoords[off+1]+dy;
		}
	}
	return newCoords;
}

/**
 * Maps this base's landmarks through matrix, moves each one ratio of the way toward targetWarp's
 * base landmark in that mapped space, maps the result back with the inverse and writes it as the
 * absolute position of that landmark's vertices.
 */
public float[] morphWithMatrix(FaceWarp targetWarp, Matrix matrix, double ratio)
{
	Matrix invMatrix=new Matrix();
	matrix.invert(invMatrix);
	if(meshCoords==null || baseShape==null)
	{
		return null;
	}
	FaceShape2 otherShape=targetWarp.baseShape;
	float[] newCoords=meshCoords.clone();
	// pts holds one pair per base landmark, so targetWarp's base must not have more points than
	// this base.
	float[] pts=new float[baseShape.points.size()*2];
	for(int i=0;i<baseShape.points.size();i++)
	{
		PointF pt=baseShape.points.get(i);
		pts[i*2+0]=pt.x;
		pts[i*2+1]=pt.y;
	}
	matrix.mapPoints(pts);
	float[] pointF=new float[2];
	for(int i=0;i<otherShape.points.size();i++)
	{
		PointF pt=otherShape.getPoint(i+1);
		// With mapped x 100, target x 140 and ratio 0.25, nx is 110; at ratio 1 it lands on the
		// target.
		float nx=pts[i*2+0]+(float) ((pt.x-pts[i*2+0])*ratio);
		float ny=pts[i*2+1]+(float) ((pt.y-pts[i*2+1])*ratio);
		pointF[0]=nx;
		pointF[1]=ny;
		invMatrix.mapPoints(pointF);
		VertexGroup vg=vertexGroups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]=pointF[0];
			newCoords[off+1]=pointF[1];
		}
	}
	return newCoords;
}

/**
 * Gives the same result as getTargetMesh, but returns null when meshCoords or targetShape is
 * missing.
 */
public float[] getTargetMeshPoints() {
	if(meshCoords==null || targetShape==null)
	{
		return null;
	}
	float[] newCoords=meshCoords.clone();
	for(int i=0;i<targetShape.points.size();i++)
	{
		PointF pt=targetShape.getPoint(i+1);
		VertexGroup vg=vertexGroups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]=pt.x;
			newCoords[off+1]=pt.y;
		}
	}
	return newCoords;
}

/**
 * Places each landmark's vertices ratio of the way from shape1 to shape2, so x values 100 and 140
 * at ratio 0.25 give 110. The positions are absolute, so this mesh's own landmark spots play no
 * part, and shape2 needs at least as many points as shape1.
 */
public float[] blendShapes(FaceShape2 shape1, FaceShape2 shape2, double ratio) {
	float[] newCoords=meshCoords.clone();
	for(int i=0;i<shape1.points.size();i++)
	{
		PointF p1=shape1.getPoint(i+1);
		PointF p2=shape2.getPoint(i+1);
		double nx=p1.x+(p2.x-p1.x)*ratio;
		double ny=p1.y+(p2.y-p1.y)*ratio;
		VertexGroup vg=vertexGroups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]=(float) nx;
			newCoords[off+1]=(float) ny;
		}
	}
	return newCoords;
}

/**
 * Maps targetWarp's base landmarks through matrix and adds ratio times their offset from this
 * base's landmarks to the copied vertices. Because the mesh was built on baseShape, ratio 1 puts
 * the vertices on the mapped points.
 */
public float[] blendWithMatrix(FaceWarp targetWarp, Matrix matrix, double ratio) {
	if(meshCoords==null || baseShape==null)
	{
		return null;
	}
	FaceShape2 otherShape=targetWarp.baseShape;
	float[] newCoords=meshCoords.clone();
	float[] pts=new float[otherShape.points.size()*2];
	for(int i=0;i<otherShape.points.size();i++)
	{
		PointF pt=otherShape.points.get(i);
		pts[i*2+0]=pt.x;
		pts[i*2+1]=pt.y;
	}
	matrix.mapPoints(pts);
	for(int i=0;i<otherShape.points.size();i++)
	{
		PointF p1=baseShape.getPoint(i+1);
		float dx=(float) ((pts[i*2+0]-p1.x)*ratio);
		float dy=(float) ((pts[i*2+1]-p1.y)*ratio);
		VertexGroup vg=vertexGroups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			int off=(gv)*2;
			newCoords[off+0]+=dx;
			newCoords[off+1]+=dy;
		}
	}
	return newCoords;
}

/**
 * Does nothing while a live bitmap is held or when no path is set. Otherwise the picture is scaled
 * to 640x800 and drawn at the origin of a new ARGB_8888 bitmap of that size, and the scaled copy
 * is recycled. baseShape is rescaled from the old size (320x400 gives sx=sy=2), and targetShape is
 * reset to it, discarding earlier edits, before the mesh is rebuilt.
 */
public void loadImage(Context context)
{
if(bitmap!=null && bitmap.isRecycled()==false)
{
	return;
}
if(imagePath==null)
{
	return ;
}
if(bitmap!=null)
{
	bitmap=null;
}
bitmap=ImageUtil.loadBitmap(context, imagePath,640);
int destWidth=640;
int destHeight=800;
bitmap=ImageUtil.scaleBitmap(bitmap, destWidth,destHeight);
Bitmap newBitmap=Bitmap.createBitmap(destWidth,destHeight,Bitmap.Config.ARGB_8888);
Canvas canvas=new Canvas(newBitmap);
canvas.drawBitmap(bitmap, 0, 0, null);
bitmap.recycle();
bitmap=null;
bitmap=newBitmap;
if(destWidth!=width || destHeight!=height)
{
	float sx=((float)destWidth)/width;
	float sy=((float)destHeight)/height;
	this.baseShape.scale(sx, sy);
	width=destWidth;
	height=destHeight;
}

targetShape.copyFrom(baseShape);
this.triangulate();
}

/**
 * Takes the same steps as loadImage, but decodes the picture from a resource id and needs no path.
 */
public void loadResource(Context context, int resId)
{
if(bitmap!=null && bitmap.isRecycled()==false)
{
	return;
}
if(bitmap!=null)
{
	bitmap=null;
}
bitmap=BitmapFactory.decodeResource(context.getResources(),resId);
int destWidth=640;
int destHeight=800;
bitmap=ImageUtil.scaleBitmap(bitmap, destWidth,destHeight);
Bitmap newBitmap=Bitmap.createBitmap(destWidth,destHeight,Bitmap.Config.ARGB_8888);
Canvas canvas=new Canvas(newBitmap);
canvas.drawBitmap(bitmap, 0, 0, null);
bitmap.recycle();
bitmap=null;
bitmap=newBitmap;
if(destWidth!=width || destHeight!=height)
{
	float sx=((float)destWidth)/width;
	float sy=((float)destHeight)/height;
	this.baseShape.scale(sx, sy);
	width=destWidth;
	height=destHeight;
}

targetShape.copyFrom(baseShape);
this.triangulate();
}

// collects, for each shape point, the mesh coordinate indices lying on it
protected void mapIndices(List<VertexGroup> groups, FaceShape2 baseShape,
		java.util.ArrayList<PointF> coords) {
	// Creates one group per landmark even when no vertex matches it, as with points left out of
	// the mesh, so group i always stands for landmark i+1.
	groups.clear();
	for(int i=0;i<baseShape.points.size();i++)
	{
		groups.add(new VertexGroup());
	}
	for(int i=0;i<baseShape.points.size();i++)
	{
		PointF pt=baseShape.getPoint(i+1);
		for(int k=0;k<coords.size();k++)
		{
			PointF cd=coords.get(k);
			// The test uses exact float equality, so a vertex joins a group only if the mesh hands
			// back the very coordinates that were inserted; two landmarks at the same spot share
			// their vertices.
			if(pt.x==cd.x && pt.y==cd.y)
			{
				groups.get(i).indices.add(k);
			}
		}
	}
	for(int i=0;i<groups.size();i++)
	{
		String s=""+i+" : ";
		VertexGroup vg=groups.get(i);
		for(int k=0;k<vg.indices.size();k++)
		{
			int gv=vg.indices.get(k);
			s+=""+gv+", ";
		}

	}

}

/**
 * Needs both baseShape and bitmap, and otherwise returns leaving the old mesh in place. The mesh
 * starts inside a triangle with corners at ±LIMIT, so every later point must lie inside it.
 */
public void triangulate() {
	if(baseShape==null || bitmap==null)
		return ;
	Vertex[] originalVertexes = new Vertex[3];

	originalVertexes[0] = new Vertex(-LIMIT, -LIMIT);
	originalVertexes[1] = new Vertex(LIMIT, -LIMIT);
	originalVertexes[2] = new Vertex(0, LIMIT);

	Triangulation baseTri = new Triangulation(originalVertexes);
	DelaunayMesh tm = new DelaunayMesh(baseTri);

	// The four corners and four edge midpoints anchor the mesh so it covers the whole bitmap; they
	// join no group unless a landmark sits at the same spot, so the blend methods leave them in
	// place.
	tm.insert(new Vertex(0, 0));
	tm.insert(new Vertex(bitmap.getWidth()/2, 0));
	tm.insert(new Vertex(bitmap.getWidth(), 0));
	tm.insert(new Vertex(bitmap.getWidth(), bitmap.getHeight()/2));
	tm.insert(new Vertex(bitmap.getWidth(), bitmap.getHeight()));
	tm.insert(new Vertex(bitmap.getWidth()/2, bitmap.getHeight()));
	tm.insert(new Vertex(0, bitmap.getHeight()));
	tm.insert(new Vertex(0, bitmap.getHeight()/2));

	// Landmarks are numbered from 1 when they are checked against FaceLandmarks.excludedPoints,
	// and excluded ones are not inserted.
	for (int i = 0; i < baseShape.points.size(); i++) {
		boolean includePoint=true;
		for(int j=0;j<FaceLandmarks.excludedPoints.length;j++)
		{
			if(FaceLandmarks.excludedPoints[j]==i+1)
			{
				includePoint=false;
				break;
			}
		}
		if(includePoint==false)
		{
			continue;
		}
		PointF p1=baseShape.getPoint(i+1);
		addVertex(tm,p1);
	}
	java.util.ArrayList<PointF> coords=new java.util.ArrayList<PointF>();
	coords.clear();

	// Each triangle adds its own three vertices, so a shared corner appears once per triangle,
	// which is how a landmark gets several entries in mapIndices.
	for (Triangulation triangle : tm) {
		addValidVertices(coords, triangle.toArray(new Vertex[0]));
	}
	mapIndices(vertexGroups, baseShape,coords);
	meshCoords = new float[coords.size()*2];
	copyPointsToArray(coords, meshCoords);

}

/**
 * cArray needs at least twice coords.size() floats.
 */
protected void copyPointsToArray(ArrayList<PointF> coords, float[] cArray) {
	for(int i=0,n=coords.size();i<n;i++)
	{
		PointF pt=coords.get(i);
		cArray[i*2+0]=pt.x;
		cArray[i*2+1]=pt.y;
	}
}

/**
 * Rescales both shapes to a new canvas size, so going from 640 to 320 gives 0.5; the bitmap and
 * meshCoords stay at the old scale.
 */
public void resize(int w, int h) {
	float sx=((float)w)/width;
	float sy=((float)h)/height;
	this.baseShape.scale(sx, sy);
	this.targetShape.scale(sx, sy);
	width=w;
	height=h;
}

/**
 * Scales both shapes by the same factor but leaves width and height as they were.
 */
public void scale(double ratio) {
	this.baseShape.scale((float) ratio, (float) ratio);
	this.targetShape.scale((float) ratio, (float) ratio);
}

public String getBaseString() {
	return this.baseShape.toCoordString();
}

public String getTargetString() {
	return this.targetShape.toCoordString();
}

/**
 * If item has no target landmarks, targetShape becomes item's base landmarks resized toward this
 * face; otherwise item's edits are carried over onto this base.
 */
public void moveToward(FaceWarp item,double ratio) {
	if(item.targetShape.points.size()==0)
	{
		scaleToTarget(item,ratio);
	}else
	{
		moveTargetPoints(item,ratio);
	}	
}

/**
 * Resets targetShape to baseShape, then adds each move item made from its base to its target,
 * scaled by the ratio of the two faces' landmark 33 to 43 distances and by moveRatio. If item
 * moved a point 10 to the right, with a ratio of 1.5 and moveRatio 0.5 this point moves 7.5.
 */
protected void moveTargetPoints(FaceWarp item, double moveRatio) {
	this.targetShape.copyFrom(this.baseShape);
	double ratio=this.baseShape.distance(33,43)/item.baseShape.distance(33,43);
	for(int i=0;i<this.targetShape.points.size();i++)
	{
		PointF p1=this.targetShape.getPoint(i+1);
		PointF bp1=item.baseShape.getPoint(i+1);
		PointF tp1=item.targetShape.getPoint(i+1);
		double d1=(tp1.x-bp1.x)*ratio*moveRatio;
		double d2=(tp1.y-bp1.y)*ratio*moveRatio;
		p1.x+=d1;
		p1.y+=d2;
	}

}

}
