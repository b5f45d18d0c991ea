package com.evmelio.face.mixo.util;

public class PhotoRecord {
public String firstPath=null;
public String secondPath=null;
public int width=0;
public int height=0;
public String label=null;

public PhotoRecord()
{
	reset();
}

public boolean isEmpty()
{
	if(firstPath==null)
	{
		return true;
	}
	return false;
}

/**
 * Needs both paths and a non-zero size. A record with only firstPath is neither empty nor
 * complete.
 */
public boolean isComplete()
{
	if(firstPath==null || 
	 width==0 || height==0 ||
	 secondPath==null)
	{
		return false;
	}
	return true;
}

public void reset() {
	firstPath=null;
	secondPath=null;
	width=0;
	height=0;
	label=null;
	
}

}
