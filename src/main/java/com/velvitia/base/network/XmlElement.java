/*
 * Copies the current parser tag's name and attributes at construction, leaving text for the caller
 * to set. ApiRequest.parseElement reads name and text. getAttributeValue returns the first exact
 * name match, or null when nothing matches or there are no attributes.
 */
package com.velvitia.base.network;

import org.xmlpull.v1.XmlPullParser;

public class XmlElement {
	public String name;
	public String text;

	String[] attributeNames = null;
	String[] attributeValues = null;

	/**
	 * Expects the parser to be on a start tag, where getAttributeCount gives that tag's
	 * attributes.
	 */
	public XmlElement(XmlPullParser xpp) {
		name = xpp.getName();

		int count = xpp.getAttributeCount();
		if (count != 0) {
			attributeNames = new String[count];
			attributeValues = new String[count];

			for (int i = 0; i<count; ++i) {
				attributeNames[i] = xpp.getAttributeName(i);
				attributeValues[i] = xpp.getAttributeValue(i);
			}
		}
	}

	public String getAttributeValue(String name) {
		String ret = null;

		if (attributeNames != null) {
			for (int i = 0; i<attributeNames.length; ++i) {
				if (attributeNames[i].equals(name)) {
					ret = attributeValues[i];
					break;
				}
			}
		}

		return ret;
	}
}
