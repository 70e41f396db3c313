/*
 * Holds the settings for one signature tablet: the digitizer window, serial link values,
 * filtering, rotation and output format, plus the LCD window and its compression values. The
 * constructor picks a preset model, and setTabletModel fills the tablet and LCD values from a
 * fixed table by model name. The logical X and Y sizes are derived as stop minus start by
 * calcLogicalSizes. The start/stop setters and both bulk tablet setters call it, so the sizes
 * follow the window until setTabletLogicalXSize or setTabletLogicalYSize overrides them. Instances
 * can be written out with standard Java serialization.
 */
package com.calretec.sigplus.util;

import java.io.Serializable;

public class TabletParameters implements Serializable {

	/**
	 * Runs the full preset lookup, so a new instance has window 400..2400 by 350..950, logical
	 * sizes 2000 by 600, 19200 baud and the default 240 by 128 LCD values.
	 */
	public TabletParameters(){
		//default for model
		setTabletModel("SignatureGem1X5");
	}
	
	
	//Common parameters that may be modified via the API 
	int tabletXStart;
	/**
	 * Fields have package access, so code in the same package can assign start/stop values
	 * directly, and then the logical sizes are not recomputed.
	 */
	int tabletXStop;
	int tabletYStart;
	int tabletYStop;
	int tabletFilterPoints;
	int tabletTimingAdvance;
	int tabletBaudRate;
	int	 tabletResolution;
    int tabletRotationMode;
	
	String tabletComPort = "COM1";
	boolean tabletComTest = false;
	
	int tabletFormat;	
	
	String tabletModel;
	
	boolean tabletClippingMode = false;
	
	//LCD parameters 
    int tabletLCDCaptureMode;
    int tabletLCDType;
    int tabletLCDXSize;
    int tabletLCDYSize;
    int tabletLCDXStart;
    int tabletLCDXStop;
    int tabletLCDYStart;
    int tabletLCDYStop;
    	
    //Derived from the tablet start/stop values
    int tabletLogicalXSize;
    int tabletLogicalYSize;
    
    /**
     * No model preset writes this field, so it keeps 32767 or the last value set, whichever model
     * is chosen.
     */
    int tabletMaxPointDelta = 32767; 
    /**
     * Within this class the compress mode and both factors change only through the ten-argument
     * setTabletLCDParameters or setTabletLCDCompressMode. The two-arg-free factors have no setter
     * here.
     */
    int tabletLCDCompressMode;
    int tabletLCDFastCompressionFactor;
    int tabletLCDSlowCompressionFactor;    
    
    public int getTabletLogicalXSize(){
		return tabletLogicalXSize;
	}
	public int getTabletLogicalYSize(){
		return tabletLogicalYSize;
	}
	public int getTabletXStart() {
		return tabletXStart;
	}
	/**
	 * Each start/stop setter recomputes both logical sizes at once; for example, with xStart 400,
	 * setting xStop to 2600 gives a logical X size of 2200.
	 */
	public void setTabletXStart(int newValue) {
		tabletXStart = newValue;
		calcLogicalSizes();
	}
	public int getTabletXStop() {
		return tabletXStop;
	}
	public void setTabletXStop(int newValue) {
		tabletXStop = newValue;
		calcLogicalSizes();
	}
	public int getTabletYStart() {
		return tabletYStart;
	}
	public void setTabletYStart(int newValue) {
		tabletYStart = newValue;
		calcLogicalSizes();
	}
	public int getTabletYStop() {
		return tabletYStop;
	}
	public void setTabletYStop(int newValue) {
	    tabletYStop = newValue;
		calcLogicalSizes();
	}
	public int getTabletFilterPoints() {
		return tabletFilterPoints;
	}
	public void setTabletFilterPoints(int newValue) {
		tabletFilterPoints=newValue;
	}
	public int getTabletTimingAdvance() {
		return tabletTimingAdvance;
	}
	public void setTabletTimingAdvance(int newValue) {
		tabletTimingAdvance = newValue;
	}
    public int getTabletBaudRate() {
		return tabletBaudRate;
	}
	public void setTabletBaudRate(int newValue) {
		tabletBaudRate=newValue;
	}
    
    public int getTabletRotationMode() {
		return tabletRotationMode;
	}
    
	public void setTabletResolution(int newValue) {
		tabletResolution = newValue;
	}
	public int getTabletResolution() {
		return this.tabletResolution;
	}
    
    /**
     * @param newValue the tabletRotationMode to set
     */
    public void setTabletRotationMode(int newValue) {
        tabletRotationMode = newValue;
    }

	/**
     * @return the tabletComTest
     */
    public boolean getTabletComTest() {
        return tabletComTest;
    }


    /**
     * @param newValue the tabletComTest to set
     */
    public void setTabletComTest(boolean newValue) {
        tabletComTest = newValue;
    }


    /**
     * @return the tabletComPort
     */
    public String getTabletComPort() {
        return tabletComPort;
    }


    /**
     * @param newValue the tabletComPort to set
     */
    public void setTabletComPort(String newValue) {
        tabletComPort = newValue;
    }


	
	public int getTabletFormat() {
		return tabletFormat;
	}
	public void setTabletFormat(int newValue) {
		tabletFormat = newValue;
	}
	public String getTabletModel(){
		return tabletModel;
	}
	
	/**
	 * A null name throws NullPointerException at the first equals call, and matching is exact and
	 * case-sensitive. Any name other than "Custom" first resets the LCD values to the 240 by 128
	 * defaults with compression off and capture mode 0. "Custom" changes only the stored name. An
	 * unknown name resets the LCD but leaves the tablet window and serial values as they were.
	 */
	public void setTabletModel(String model){
		tabletModel = model;
		if(!model.equals("Custom"))
			setTabletLCDParameters(0,240,128,200,2000,250,1300,0,0,0);
		// Argument order is xStart, xStop, yStart, yStop, filterPoints, timingAdvance, baudRate,
		// resolution, rotationMode, format.
		if (model.equals("SignatureGem1X5"))
			setTabletParameters(400, 2400, 350, 950, 4, 4, 19200, 410, 0, 0);
		else if (model.equals("SignatureGemLCD"))
			setTabletParameters(400, 2400, 350, 1250, 4, 4, 19200, 410, 0, 1);
		else if (model.equals("SignatureGem4X5"))
			setTabletParameters(500, 2650, 700, 2100, 4, 4, 19200, 410, 0, 0);
		else if (model.equals("ClipGem"))
			setTabletParameters(485, 2800, 170, 3200, 2, 2, 9600, 275, 0, 0);
		else if (model.equals("ClipGem19200"))
			setTabletParameters(485, 2800, 170, 3200, 4, 4, 19200, 275, 0, 0);
		else if (model.equals("ClipGemLGL"))
			setTabletParameters(400, 2400, 150, 3450, 4, 4, 19200, 240, 0, 0);
		else if (model.equals("MicroGem4X5"))
			setTabletParameters(500, 2650, 700, 2100, 2, 2, 19200, 410, 0, 1);
		else if (model.equals("MicroGemLCD"))
			setTabletParameters(900, 2200, 800, 1400, 2, 2, 19200, 410, 0, 1);		
		else if (model.equals("TracGem")){
			setTabletParameters(900, 2200, 700, 1300, 2, 2, 19200, 275, 0, 1);
		}else if (model.equals("PaperGem"))
			setTabletParameters(450, 2850, 400, 3300, 2, 2, 19200, 275, 0, 1);
		else if (model.equals("SigLite"))
			setTabletParameters(0, 6143,6143, 0, 2, 2, 19200, 400, 0, 2);
		else if (model.equals("SignatureGemLCD4X3Old")){
			// From here on each branch also sets its own LCD values, replacing the defaults
			// written before the chain.
			setTabletParameters(500, 2650, 400, 2100, 4, 4, 19200, 410, 0, 0);
			setTabletLCDParameters(0,240,128,200,1990,240,1300,0,0,0);
		}else if (model.equals("SignatureGemLCD4X3New")){
			setTabletParameters(500, 2650, 400, 2100, 4, 4, 19200, 410, 0, 0);
			setTabletLCDParameters(0,240,128,240,1955,280,1200,0,0,0);
		}else if (model.equals("SignatureGemLCD1X5Test")){
			setTabletParameters(400, 2400, 350, 1050, 4, 4, 19200, 410, 0, 0);
			setTabletLCDParameters(0,240,64,100,1850,100,650,0,0,0);
		}else if (model.equals("SignatureGemLCD1X5")){
			setTabletParameters(400, 2400, 350, 1050, 4, 4, 19200, 410, 0, 0);
			setTabletLCDParameters(0,240,64,100,1900,0,700,0,0,0);
		}else if (model.equals("SigLiteLCD4X5")){
			// This preset and SignatureGemLCD4X5 below use identical tablet and LCD values.
			setTabletParameters(500, 2600, 500, 2100, 4, 4, 38400, 410, 0, 0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,0,0,0);
		}else if (model.equals("SignatureGemLCD4X5")){
			setTabletParameters(500, 2600, 500, 2100, 4, 4, 38400, 410, 0, 0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,0,0,0);
		}else if (model.equals("LCD1X5SE")){
			// The SE presets use 115200 baud, timing advance 2 and compress mode 1, with fast/slow
			// factors 6 and 4, or 10 and 8 for LCD4X5SE.
			setTabletParameters(400, 2400, 350, 1050, 4, 2, 115200, 410, 0, 0);
			setTabletLCDParameters(0,240,64,100,1850,100,600,1,6,4);
		}else if (model.equals("LCD4X3SE")){
			setTabletParameters(500, 2650, 400, 2100, 4, 2, 115200, 410, 0, 0);
			setTabletLCDParameters(0,240,128,200,1930,300,1225,1,6,4);
		}else if (model.equals("LCD4X5SE")){
			setTabletParameters(500, 2600, 500, 2100, 4, 2, 115200, 410, 0, 0);
			setTabletLCDParameters(0,320,240,180,2050,120,1520,1,10,8);
		}
	}
	
	
	public boolean getTabletClippingMode() {
	    return tabletClippingMode;
	}

	public void setTabletClippingMode(boolean newValue) {
	    tabletClippingMode=newValue;
	}
	
	
	public int getTabletLCDCaptureMode() {
	    return tabletLCDCaptureMode;
	}
	public void setTabletLCDCaptureMode(int newMode) {
	    tabletLCDCaptureMode=newMode;
	}
	
	public int getTabletLCDType() {
	    return tabletLCDType;
	}
	
	public void setTabletLCDType(int newValue) {
	    tabletLCDType = newValue;
	}
	
	public int getTabletLCDXSize() {
	    return tabletLCDXSize;
	}
	
	public void setTabletLCDXSize(int newValue) {
	    tabletLCDXSize = newValue;
	}
	
	public int getTabletLCDYSize() {
	    return tabletLCDYSize;
	}
	
	public void setTabletLCDYSize(int newValue) {
	    tabletLCDYSize = newValue;
	}
	
	public int getTabletLCDXStart() {
	    return tabletLCDXStart;
	}
	
	public void setTabletLCDXStart(int newValue) {
	    tabletLCDXStart = newValue;
	}
	
	public int getTabletLCDXStop() {
	    return tabletLCDXStop;
	}
	
	public void setTabletLCDXStop(int newValue) {
	    tabletLCDXStop = newValue;
	}
	
	public int getTabletLCDYStart() {
	    return tabletLCDYStart;
	}
	
	public void setTabletLCDYStart(int newValue) {
	    tabletLCDYStart = newValue;
	}
	
	public int getTabletLCDYStop() {
	    return tabletLCDYStop;
	}
	
	public void setTabletLCDYStop(int newValue) {
	    tabletLCDYStop = newValue;
	}
	
	/**
	 * Assigns every tablet value and recomputes the logical sizes once at the end, so callers see
	 * no partial window.
	 */
	void setTabletParameters(int xStart,
							int xStop,
							int yStart,
							int yStop,
							int filterPoints,
							int timingAdvance,
							int baudRate, 
							int resolution, 
							int rotationMode,
                            int format){
		
		tabletXStart = xStart;
		tabletXStop = xStop;
		tabletYStart = yStart;
		tabletYStop = yStop;
		tabletFilterPoints = filterPoints;
		tabletTimingAdvance = timingAdvance;
		tabletBaudRate = baudRate;
		tabletResolution = resolution;
		tabletRotationMode=rotationMode;
		tabletFormat=format;
		calcLogicalSizes();
	}
	/**
	 * Plain subtraction with no ordering or range check; for the default preset this gives 2400 -
	 * 400 = 2000 and 950 - 350 = 600. Any override from the logical size setters is overwritten.
	 */
	void calcLogicalSizes(){
		tabletLogicalXSize = this.tabletXStop-this.tabletXStart;
		tabletLogicalYSize = this.tabletYStop-this.tabletYStart;
	}
	public int getTabletMaxPointDelta() {
		return tabletMaxPointDelta;
	}
	public void setTabletMaxPointDelta(int newDelta){
		tabletMaxPointDelta=newDelta;
	}
	 public int getTabletLCDCompressMode() {
	    return tabletLCDCompressMode;
	 }
	 public void setTabletLCDCompressMode(int compMode) {
		    tabletLCDCompressMode=compMode;
	 } 
	 /**
	  * Always sets capture mode to 0 and never touches the tablet window or logical sizes.
	  */
	 public void setTabletLCDParameters(int lCDType,
				 					    int xSize,
				 					    int ySize,
				 					    int xStart,
				 					    int xStop,
				 					    int yStart,
				 					    int yStop,
				 					    int compMode,
				 					    int compFast,
				 					    int compSlow
				 					    ){
		 this.tabletLCDCaptureMode=0;
		 this.tabletLCDType=lCDType;
		 this.tabletLCDXSize = xSize;
		 this.tabletLCDYSize=ySize;
		 this.tabletLCDXStart=xStart;
		 this.tabletLCDXStop=xStop;
		 this.tabletLCDYStart=yStart;
		 this.tabletLCDYStop=yStop;
		 this.tabletLCDCompressMode=compMode;
		 this.tabletLCDFastCompressionFactor=compFast;
		 this.tabletLCDSlowCompressionFactor=compSlow;
	 }
	 /**
	  * Maps the LCD onto the tablet: the LCD size and window, the tablet window (the logical sizes
	  * follow it) and the capture mode. The LCD type and compression are kept.
	  */
	 public void setTabletLCDParameters(int xSize,
				 					    int ySize,
				 					    int xStart,
				 					    int xStop,
				 					    int yStart,
				 					    int yStop,
				 					    int newTabletXStart,
				 					    int newTabletXStop,
				 					    int newTabletYStart,
				 					    int newTabletYStop,
				 					    int captureMode
				 					    ){
		 // Routes through the ten-argument overload with the current type and compression values.
		 setTabletLCDParameters(tabletLCDType, xSize, ySize, xStart, xStop, yStart, yStop,
				 				tabletLCDCompressMode, tabletLCDFastCompressionFactor, tabletLCDSlowCompressionFactor);
		 this.tabletXStart=newTabletXStart;
		 this.tabletXStop=newTabletXStop;
		 this.tabletYStart=newTabletYStart;
		 this.tabletYStop=newTabletYStop;
		 calcLogicalSizes();
		 this.tabletLCDCaptureMode=captureMode;
	 }
	/**
	 * The override lasts only until a start/stop setter, setTabletParameters, a matched model name
	 * or the eleven-argument LCD setter calls calcLogicalSizes again.
	 */
	public void setTabletLogicalXSize(int newLogicalXSize) {
		tabletLogicalXSize = newLogicalXSize;
	}
	public void setTabletLogicalYSize(int newLogicalYSize) {
		tabletLogicalYSize = newLogicalYSize;
	}

}
