/*
 * Declares an empty class with no fields or methods.
 */
package com.velvitia.base.network;

public class Placeholder {

}
