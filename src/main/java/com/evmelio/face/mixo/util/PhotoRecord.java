package com.evmelio.face.mixo.util;

public class PhotoRecord {
public String path=null;
public String pointData=null;
public int width=0;
public int height=0;
public String extraData=null;

public PhotoRecord()
{
	reset();
}

public boolean isEmpty()
{
	if(path==null)
	{
		return true;
	}
	return false;
}

/**
 * Needs the path, the point data and a non-zero size. A record with only path is neither empty nor
 * complete.
 */
public boolean isComplete()
{
	if(path==null || 
	 width==0 || height==0 ||
	 pointData==null)
	{
		return false;
	}
	return true;
}

public void reset() {
	path=null;
	pointData=null;
	width=0;
	height=0;
	extraData=null;
	
}

}
