/*
 * Holds the drawing settings as plain fields, each with a getter and a setter that store and
 * return the value unchanged, with no range check. The fields are package-visible, so classes in
 * this package can read them directly. copy() hands out a shallow clone whose sizes can then be
 * changed without touching this one.
 */
package com.calretec.sigplus.util;

import java.awt.Color;
import java.io.Serializable;

/**
 * Holds the settings for drawing a signature on screen or into an image. An X size of 1 means
 * the size has not been set yet.
 */
public class SigDrawParameters implements Serializable, Cloneable {

	/**
	 * Both sizes start at 1. For X that is the "not set yet" marker, so a width that really is 1
	 * cannot be told apart from an unset one.
	 */
	int drawXSize = 1;
	int drawYSize = 1;
	/**
	 * A float, so a width between whole pixels, such as 1.5, is kept as given.
	 */
	float drawPenWidth = 1;
	boolean drawTransparentMode;
	int drawRotation;
	int drawJustifyX;
	int drawJustifyY;
	int drawJustifyMode;
	int drawDisplayMode;
	int drawTimeStampX;
	int drawTimeStampY;
	int drawTimeStampSize;
	int drawAnnotationX;
	int drawAnnotationY;
	int drawAnnotationSize;
	boolean drawTimeStamp;
	boolean drawAnnotation;
	/**
	 * Color objects are immutable, so a copy and its source that share this reference cannot
	 * change each other's colour. setPenColor replaces the reference rather than altering the
	 * object.
	 */
	Color drawPenColor = Color.black;

	public SigDrawParameters(){
	}

	/**
	 * Returns an independent copy, so its sizes can be changed without changing these.
	 */
	SigDrawParameters copy(){
		// Object.clone copies every field. The ints, floats and booleans become independent, and
		// the Color reference is shared.
		try {
			return (SigDrawParameters)clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable. The catch is there only
			// because clone declares the checked exception.
			return null;
		}
	}
	public int getXSize() {
		return drawXSize;
	}
	public void setXSize(int newValue) {
		drawXSize = newValue;
	}
	public int getYSize() {
		return drawYSize;
	}
	public void setYSize(int newValue) {
		drawYSize = newValue;
	}
	public float getPenWidth() {
		return drawPenWidth;
	}
	/**
	 * Zero or negative widths are stored as given; nothing here rejects them.
	 */
	public void setPenWidth(float newValue) {
		drawPenWidth = newValue;
	}
	public boolean getTransparentMode() {
		return drawTransparentMode;
	}
	public void setTransparentMode(boolean newValue) {
		drawTransparentMode = newValue;
	}
	public int getRotation() {
		return drawRotation;
	}
	public void setRotation(int newValue) {
		drawRotation = newValue;
	}
	public int getJustifyX() {
		return drawJustifyX;
	}
	public void setJustifyX(int newValue) {
		drawJustifyX = newValue;
	}
	public int getJustifyY() {
		return drawJustifyY;
	}
	public void setJustifyY(int newValue) {
		drawJustifyY = newValue;
	}
	public int getJustifyMode() {
		return drawJustifyMode;
	}
	public void setJustifyMode(int newValue) {
		drawJustifyMode = newValue;
	}
	public int getDisplayMode() {
		return drawDisplayMode;
	}
	public void setDisplayMode(int newValue) {
		drawDisplayMode = newValue;
	}
	public int getTimeStampX() {
		return drawTimeStampX;
	}
	public void setTimeStampX(int newValue) {
		drawTimeStampX = newValue;
	}
	public int getTimeStampY() {
		return drawTimeStampY;
	}
	public void setTimeStampY(int newValue) {
		drawTimeStampY = newValue;
	}
	public int getTimeStampSize() {
		return drawTimeStampSize;
	}
	public void setTimeStampSize(int newValue) {
		drawTimeStampSize = newValue;
	}
	public int getAnnotationX() {
		return drawAnnotationX;
	}
	public void setAnnotationX(int newValue) {
		drawAnnotationX = newValue;
	}
	public int getAnnotationY() {
		return drawAnnotationY;
	}
	public void setAnnotationY(int newValue) {
		drawAnnotationY = newValue;
	}
	public int getAnnotationSize() {
		return drawAnnotationSize;
	}
	public void setAnnotationSize(int newValue) {
		drawAnnotationSize = newValue;
	}
	public boolean getTimeStamp() {
		return drawTimeStamp;
	}
	public void setTimeStamp(boolean newValue) {
		drawTimeStamp = newValue;
	}
	public boolean getAnnotation() {
		return drawAnnotation;
	}
	public void setAnnotation(boolean newValue) {
		drawAnnotation = newValue;
	}
	public Color getPenColor() {
		return drawPenColor;
	}
	public void setPenColor(Color newValue) {
		drawPenColor = newValue;
	}
}
