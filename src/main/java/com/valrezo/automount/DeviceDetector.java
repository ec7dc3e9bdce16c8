/*
 * Picks one MountDevice subclass for the running handset by matching its lowercased build model
 * and device strings against each class's name list. getDevice detects once and caches the result
 * in currentDevice. detectDevice asks each subclass's static matcher in a fixed order, takes the
 * first match, and falls back to LegacyMountDevice. Subclasses call matchesModel or
 * matchesAnyModel, which run case-insensitive substring tests against both strings.
 */
package com.valrezo.automount;

public class DeviceDetector
{

	public static final Float sdkLevel = Float.valueOf(android.os.Build.VERSION.SDK);
	/**
	 * Lowercased once, so containsModelName only needs to lowercase the candidate.
	 */
	public static final String model = android.os.Build.MODEL.toLowerCase();
	public static final String device = android.os.Build.DEVICE.toLowerCase();

	/**
	 * Null until the first getDevice call; setting it back to null makes the next call detect
	 * again.
	 */
	public static MountDevice currentDevice = null;
	
	public static MountDevice getDevice()
	{
		if (currentDevice == null)
			currentDevice = detectDevice();
		
		return currentDevice;
	}
	
	private static MountDevice detectDevice()
	{
		// Order matters because matching is by substring and the lists overlap. "sgh-i717" is in
		// both Sgh777Family and GtN7000Family, so Sgh777Family wins. The two-character "p3" in
		// GtP7510Family matches any name containing it, so every class checked earlier takes
		// precedence.
		if (Lt26iDevice.matchesDevice()) {
			return new Lt26iDevice();
		} else if (HtcDevice.matchesDevice()) {
			return new HtcDevice();
		} else if (Sgh777Family.matchesDevice()) {
			return new Sgh777Family();
		} else if (SphD710Device.matchesDevice()) {
			return new SphD710Device();
		} else if (SphD700Device.matchesDevice()) {
			return new SphD700Device();
		} else if (SchI500Family.matchesDevice()) {
			return new SchI500Family();
		} else if (SchI400Device.matchesDevice()) {
			return new SchI400Device();
		} else if (SghI897Family.matchesDevice()) {
			return new SghI897Family();
		} else if (SghI997Device.matchesDevice()) {
			return new SghI997Device();
		} else if (SghT959Device.matchesDevice()) {
			return new SghT959Device();
		} else if (GtI9000Family.matchesDevice()) {
			return new GtI9000Family();
		} else if (GtI9100Family.matchesDevice()) {
			return new GtI9100Family();
		} else if (MixedSamsungDevice.matchesDevice()) {
			return new MixedSamsungDevice();
		} else if (Us740Device.isUs740()) {
			return new Us740Device();
		} else if (P999Family.matchesDevice()) {
			return new P999Family();
		} else if (Ms690Device.matchesDevice()) {
			return new Ms690Device();
		} else if (Ls670Device.matchesDevice()) {
			return new Ls670Device();
		} else if (P509Device.matchesDevice()) {
			return new P509Device();
		} else if (Us670Device.matchesDevice()) {
			return new Us670Device();
		} else if (Vm670Device.matchesDevice()) {
			return new Vm670Device();
		} else if (Vs910Device.matchesDevice()) {
			return new Vs910Device();
		} else if (Vs660Device.matchesDevice()) {
			return new Vs660Device();
		} else if (DroidGenericDevice.matchesDevice()) {
			return new DroidGenericDevice();
		} else if (SghT589Device.matchesDevice()) {
			return new SghT589Device();
		} else if (SchI100Device.matchesDevice()) {
			return new SchI100Device();
		} else if (SghT989Device.matchesDevice()) {
			return new SghT989Device();
		} else if (GtP7510Family.matchesDevice()){
			return new GtP7510Family();
		} else if (SphM920Device.matchesDevice()){
			return new SphM920Device();
		} else if (KindleDevice.matchesDevice()){
			return new KindleDevice();
		} else if (SghT759Device.matchesDevice()){
			return new SghT759Device();
		} else if (Sch720Device.matchesDevice()){
			return new Sch720Device();
		} else if (GtN7000Family.matchesDevice()){
			return new GtN7000Family();
		} else {
			// No match: legacy mount up to SDK 10 and no USB mass storage.
			return new LegacyMountDevice();
		}
	}
	
    /***
     * Check if 'modelName' matches the current device's model.
     * 
     * @param modelName The name of the model.
     * @return true if the name matches the current build's model or device name.
     */
    public static boolean matchesModel(String modelName)
    {
    	return containsModelName(modelName);
    }

    /***
     * Given a list of model names; check to see if the current build's model
     * matches any of them.
     * 
     * @param modelNames The list of model names to check.
     * @return true if any of 'modelNames' matches the current build's model or
     *         device name.
     */
    public static boolean matchesAnyModel(String[] modelNames)
    {
        // Stops at the first hit; an empty array returns false, while a null array or null element
        // throws NullPointerException.
        boolean containsModel = false;
        int i = 0;
        while (i < modelNames.length && !containsModel)
        {
            String test = modelNames[i];
            containsModel = containsModelName(test);
            i++;
        }
        
        return containsModel;
    }
    
    private static boolean containsModelName(String modelName)
    {
        // Substring test, e.g. the candidate "SGH-T959" matches the model "sgh-t959v" as well as
        // "sgh-t959".
        modelName = modelName.toLowerCase();
        return (device.contains(modelName) || model.contains(modelName));    	
    }
}
