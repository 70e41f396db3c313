package com.calretec.sigplus.util;

import java.io.Serializable;

public class TabletParameters implements Serializable {

	/**
	 * New instances start with the SignatureGem1X5 preset.
	 */
	public TabletParameters() {
		setTabletModel("SignatureGem1X5");
	}
	
	int tabletXStart;
	int tabletXStop;
	int tabletYStart;
	int tabletYStop;
	int tabletFilterPoints;
	int tabletTimingAdvance;
	int tabletBaudRate;
	int tabletResolution;
	int tabletRotationMode;
	/**
	 * These defaults are set when fields are initialised, before the constructor applies the model
	 * preset.
	 */
	String tabletComPort = "COM1";
	boolean tabletComTest = false;
	int tabletFormat;
	String tabletModel;
	boolean tabletClippingMode = false;
	int tabletLCDCaptureMode;
	int tabletLCDType;
	int tabletLCDXSize;
	int tabletLCDYSize;
	int tabletLCDXStart;
	int tabletLCDXStop;
	int tabletLCDYStart;
	int tabletLCDYStop;
	int tabletLogicalXSize;
	int tabletLogicalYSize;
	/**
	 * The default is the largest value a short can hold.
	 */
	int tabletMaxPointDelta = 32767;
	
	public int getTabletLogicalXSize() { return tabletLogicalXSize; }
    public int getTabletLogicalYSize() { return tabletLogicalYSize; }
	
	/**
	 * @return Returns the tabletXStart.
	 */
	public int getTabletXStart() {
		return tabletXStart;
	}
	/**
	 * @param newValue The tabletXStart to set.
	 */
	public void setTabletXStart(int newValue) {
		// Each start or stop setter recomputes the logical sizes, so those sizes always reflect
		// the current bounds.
		this.tabletXStart = newValue;
		calcLogicalSizes();
	}
	/**
	 * @return Returns the tabletXStop.
	 */
	public int getTabletXStop() {
		return tabletXStop;
	}
	/**
	 * @param newValue The tabletXStop to set.
	 */
	public void setTabletXStop(int newValue) {
		this.tabletXStop = newValue;
		calcLogicalSizes();
	}
	/**
	 * @return Returns the tabletYStart.
	 */
	public int getTabletYStart() {
		return tabletYStart;
	}
	/**
	 * @param newValue The tabletYStart to set.
	 */
	public void setTabletYStart(int newValue) {
		this.tabletYStart = newValue;
		calcLogicalSizes();
	}
	/**
	 * @return Returns the tabletYStop.
	 */
	public int getTabletYStop() {
		return tabletYStop;
	}
	/**
	 * @param newValue The tabletYStop to set.
	 */
	public void setTabletYStop(int newValue) {
		this.tabletYStop = newValue;
		calcLogicalSizes();
	}
	/**
	 * @return Returns the tabletFilterPoints.
	 */
	public int getTabletFilterPoints() {
		return tabletFilterPoints;
	}
	/**
	 * @param newValue The tabletFilterPoints to set.
	 */
	public void setTabletFilterPoints(int newValue) {
		this.tabletFilterPoints = newValue;
	}
	/**
	 * @return Returns the tabletTimingAdvance.
	 */
	public int getTabletTimingAdvance() {
		return tabletTimingAdvance;
	}
	/**
	 * @param newValue The tabletTimingAdvance to set.
	 */
	public void setTabletTimingAdvance(int newValue) {
		this.tabletTimingAdvance = newValue;
	}
	/**
	 * @return Returns the tabletBaudRate.
	 */
	public int getTabletBaudRate() {
		return tabletBaudRate;
	}
	/**
	 * @param newValue The tabletBaudRate to set.
	 */
	public void setTabletBaudRate(int newValue) {
		this.tabletBaudRate = newValue;
	}
	/**
	 * @return Returns the tabletRotationMode.
	 */
	public int getTabletRotationMode() {
		return tabletRotationMode;
	}
	/**
	 * @param newValue The tabletResolution to set.
	 */
	public void setTabletResolution(int newValue) {
		this.tabletResolution = newValue;
	}
	public int getTabletResolution() {
		return tabletResolution;
	}
	public void setTabletRotationMode(int newValue) {
		this.tabletRotationMode = newValue;
	}
	/**
	 * @return Returns the tabletComTest.
	 */

	public boolean getTabletComTest() {
		return tabletComTest;
	}
	/**
	 * @param newValue The tabletComTest to set.
	 */
	public void setTabletComTest(boolean newValue) {
		this.tabletComTest = newValue;
	}
	
	public String getTabletComPort() {
		return tabletComPort;
	}
	/**
	 * @param newValue The tabletComPort to set.
	 */
	public void setTabletComPort(String newValue) {
		this.tabletComPort = newValue;
	}
	
	public int getTabletFormat() {
		return tabletFormat;
	}
	/**
	 * @param newValue The tabletFormat to set.
	 */
	public void setTabletFormat(int newValue) {
		this.tabletFormat = newValue;
	}
	
	/**
	 * @return Returns the tabletModel.
	 */
	public String getTabletModel() {
		return tabletModel;
	}
	/**
	 * @param model The tabletModel to set.
	 */
	public void setTabletModel(String model) {
	    // A null model throws on the equals call below. A name that matches no preset changes only
	    // the LCD values.
	    this.tabletModel = model;
	    
	    // set fixed LCD parms if not custom mode
	    if (!model.equals("Custom")) {
	       // Arguments are type, xSize, ySize, xStart, xStop, yStart, yStop.
	       setTabletLCDParameters(0, 240, 128, 200, 2000, 250, 1300);
	    }
       
	    // set tablet parms
	    if (model.equals("SignatureGem1X5")) {
	    	// Arguments are xStart, xStop, yStart, yStop, filterPoints, timingAdvance, baudRate,
	    	// resolution, rotationMode and format. This preset gives logical sizes of 2400-400 =
	    	// 2000 and 950-350 = 600.
	    	setTabletParameters(400, 2400, 350, 950, 4, 4, 19200,410, 0, 0);
	    }
	    else if (model.equals("SignatureGemLCD")) {
		    setTabletParameters(400, 2400, 350, 1250, 4, 4, 19200,410,  0, 1);
	    }
	    else if (model.equals("SignatureGem4X5")) {
    	    setTabletParameters(500, 2650, 700, 2100, 4, 4, 19200,410,  0, 0);
	    }
	    else if (model.equals("ClipGem")) {
    	    setTabletParameters(485, 2800, 170, 3200, 2, 2, 9600,275,  0, 0);
	    }
	    else if (model.equals("ClipGem19200")) {
    	    setTabletParameters(485, 2800, 170, 3200, 4, 4, 19200,275,  0, 0);
	    }
	    else if (model.equals("ClipGemLGL")) {
    	    setTabletParameters(400, 2400, 150, 3450, 4, 4, 19200,240,  0, 0);
	    }
	    else if (model.equals("MicroGem4X5")) {
    	    setTabletParameters(500, 2650, 700, 2100, 2, 2, 19200,410,  0, 1);	
	    }
	    else if (model.equals("MicroGemLCD")) {
    	    setTabletParameters(900, 2200, 800, 1400, 2, 2, 19200,410,  0, 1);	
	    }
	    else if (model.equals("TracGem")) {
    	    setTabletParameters(900, 2200, 700, 1300, 2, 2, 19200,275,  0, 1);	
	    }
	    else if (model.equals("PaperGem")) {
    	    setTabletParameters(450, 2850, 400, 3300, 2, 2, 19200,275,  0, 1);	
	    }
	    else if (model.equals("SigLite")) {
    	    // Here yStart is greater than yStop, so the logical Y size comes out negative (0 -
    	    // 6143 = -6143).
    	    setTabletParameters(0, 6143, 6143, 0, 2, 2, 19200,400,  0, 2);	
	    }
		else if (model.equals("SignatureGemLCD4X3Old")) {
    	    setTabletParameters(500, 2650, 400, 2100, 4, 4, 19200,410,  0, 0);
		    setTabletLCDParameters(0, 240, 128, 200, 1990, 240, 1300);
	    }
	    else if (model.equals("SignatureGemLCD4X3New")) {
    	    setTabletParameters(500, 2650, 400, 2100, 4, 4, 19200,410,  0, 0);
		    setTabletLCDParameters(0, 240, 128, 240, 1955, 280, 1200);
	    }
	    else if (model.equals("SignatureGemLCD1X5Test")) {
    	    setTabletParameters(400, 2400, 350, 1050, 4, 4, 19200,410,  0, 0);
		    setTabletLCDParameters(0, 240, 64, 100, 1850, 100, 650);
	    }
	    else if (model.equals("SignatureGemLCD1X5")) {
    	    setTabletParameters(400, 2400, 350, 1050, 4, 4, 19200,410,  0, 0);
		    setTabletLCDParameters(0, 240, 64, 100, 1900, 0, 700);
	    }
	    else if (model.equals("SigLiteLCD4X5")) {
    	    setTabletParameters(500, 2600, 500, 2100, 4, 4, 38400,410,  0, 0);
    	    setTabletLCDParameters(0, 320, 240, 180, 2050, 120, 1520);
	    }
	    else if (model.equals("SignatureGemLCD4X5")) {
    	    setTabletParameters(500, 2600, 500, 2100, 4, 4, 38400,410,  0, 0);
    	    setTabletLCDParameters(0, 320, 240, 180, 2050, 120, 1520);
	    }
	}

	/**
	 * @return Returns the tabletClippingMode.
	 */
	public boolean getTabletClippingMode() {
		return tabletClippingMode;
	}
	/**
	 * @param newValue The tabletClippingMode to set.
	 */
	public void setTabletClippingMode(boolean newValue) {
		this.tabletClippingMode = newValue;
	}
	/**
	 * @return Returns the tabletLCDCaptureMode.
	 */
	public int getTabletLCDCaptureMode() {
		return tabletLCDCaptureMode;
	}
	/**
	 * @param newMode The tabletLCDCaptureMode to set.
	 */
	public void setTabletLCDCaptureMode(int newMode) {
		this.tabletLCDCaptureMode = newMode;
	}
	/**
	 * @return Returns the tabletLCDType.
	 */
	public int getTabletLCDType() {
		return tabletLCDType;
	}
	/**
	 * @param newValue The tabletLCDType to set.
	 */
	public void setTabletLCDType(int newValue) {
		this.tabletLCDType = newValue;
	}
	/**
	 * @return Returns the tabletLCDXSize.
	 */
	public int getTabletLCDXSize() {
		return tabletLCDXSize;
	}
	/**
	 * @param newValue The tabletLCDXSize to set.
	 */
	public void setTabletLCDXSize(int newValue) {
		this.tabletLCDXSize = newValue;
	}
	/**
	 * @return Returns the tabletLCDYSize.
	 */
	public int getTabletLCDYSize() {
		return tabletLCDYSize;
	}
	/**
	 * @param newValue The tabletLCDYSize to set.
	 */
	public void setTabletLCDYSize(int newValue) {
		this.tabletLCDYSize = newValue;
	}
	/**
	 * @return Returns the tabletLCDXStart.
	 */
	public int getTabletLCDXStart() {
		return tabletLCDXStart;
	}
	/**
	 * @param newValue The tabletLCDXStart to set.
	 */
	public void setTabletLCDXStart(int newValue) {
		this.tabletLCDXStart = newValue;
	}
	/**
	 * @return Returns the tabletLCDXStop.
	 */
	public int getTabletLCDXStop() {
		return tabletLCDXStop;
	}
	/**
	 * @param newValue The tabletLCDXStop to set.
	 */
	public void setTabletLCDXStop(int newValue) {
		this.tabletLCDXStop = newValue;
	}
	/**
	 * @return Returns the tabletLCDYStart.
	 */
	public int getTabletLCDYStart() {
		return tabletLCDYStart;
	}
	/**
	 * @param newValue The tabletLCDYStart to set.
	 */
	public void setTabletLCDYStart(int newValue) {
		this.tabletLCDYStart = newValue;
	}
	/**
	 * @return Returns the tabletLCDYStop.
	 */
	public int getTabletLCDYStop() {
		return tabletLCDYStop;
	}
	/**
	 * @param newValue The tabletLCDYStop to set.
	 */
	public void setTabletLCDYStop(int newValue) {
		this.tabletLCDYStop = newValue;
	}
	/**
	 * Applies a full preset and then recomputes the logical sizes once at the end. The rotation
	 * mode is stored as 0.
	 */
	void setTabletParameters(int xStart, int xStop,
							int yStart, int yStop, int filterPoints,
							int timingAdvance,
							int baudRate, int resolution,
							int rotationMode, int format) {
		
		this.tabletXStart = xStart;
		this.tabletXStop = xStop;
		this.tabletYStart = yStart;
		this.tabletYStop = yStop;
		this.tabletFilterPoints = filterPoints;
		this.tabletTimingAdvance = timingAdvance;
		this.tabletBaudRate = baudRate;
		this.tabletResolution = resolution;
		this.tabletRotationMode = 0;
		this.tabletFormat = format;

		calcLogicalSizes();
	}

    public void setTabletLCDParameters (int type, int xSize, int ySize,
		                           int xStart, int xStop, int yStart, int yStop) {
		
		// Applying a preset always resets the capture mode to 0.
		this.tabletLCDCaptureMode = 0;
		this.tabletLCDType = type;
		this.tabletLCDXSize = xSize;
		this.tabletLCDYSize = ySize;
		this.tabletLCDXStart = xStart;
		this.tabletLCDXStop = xStop;
		this.tabletLCDYStart = yStart;
		this.tabletLCDYStop = yStop;
   }
	
    /**
     * Each logical size is stop minus start with no clamping, so reversed bounds produce a
     * negative size.
     */
    void calcLogicalSizes() {
		tabletLogicalXSize = tabletXStop - tabletXStart;
		tabletLogicalYSize = tabletYStop - tabletYStart;
	}

	/**
	 * @return Returns the tabletMaxPointDelta.
	 */
	public int getTabletMaxPointDelta() {
		return tabletMaxPointDelta;
	}
	/**
	 * @param newDelta The tabletMaxPointDelta to set.
	 */
	public void setTabletMaxPointDelta(int newDelta) {
		this.tabletMaxPointDelta = newDelta;
	}
}
