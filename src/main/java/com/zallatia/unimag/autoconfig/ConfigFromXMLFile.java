/*
 * Loads auto-config profiles from an XML file into one queue and hands them out one per
 * getNextConfig call, counting how far the walk has gone. Template profiles come first, for most
 * models followed by copies with voice recognition turned off, and then the manufacturer's own
 * profiles. setModelNumber has to be called before Initial for the model check there to take
 * effect. The position counter drives both the template-finished test and the 0 to 50 progress
 * range.
 */
package com.zallatia.unimag.autoconfig;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.XMLManager.uniMagConfigXMLManager;
import IDTech.MSR.uniMag.Common;

import com.zallatia.unimag.util.CommUtil;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConfigFromXMLFile
{
	/**
	 * Profiles in the order they will be tried; Initial clears and refills it, and getNextConfig
	 * removes from the head, so each profile is handed out once.
	 */
	private AbstractQueue<StructConfigParameters> configParameters = new ConcurrentLinkedQueue<StructConfigParameters>();
	
	/**
	 * Counts getNextConfig calls, including calls made after the queue is empty.
	 */
	private int currentPermutationPosition = 0;
	private int totalPermutationCount = 0;
	private String modelNumber = null;
	/**
	 * Queue size at the end of the template section; when voice-recognition copies are added this
	 * is twice the number of templates read.
	 */
	private int templatesStep = 0;
	/**
	 * Number of templates as read, before any copies; the copies follow after this position.
	 */
	private int templatesStepWithVoiceRecognition = 0;
		
	/**
	 * Returns true only when at least one profile ended up queued.
	 */
	public boolean Initial(String strXMLfilename,String Manufacturer)
	{
		// A missing file returns false without loading anything, so the caller can tell it apart
		// from a successful load. The profile count stays at its earlier value.
		if(!Common.isFileExist(strXMLfilename))
    		return false;
		
		uniMagConfigXMLManager _myXMLManager = new uniMagConfigXMLManager();
		_myXMLManager.setPathFileName(strXMLfilename);
		
		// Manufacturer profiles are looked up under the lowercase name; a null Manufacturer throws
		// here, after the file check.
		String _strManufacture = Manufacturer.toLowerCase();

		// Clearing before the template read means the drain in addProfilesWithMicParam sees only
		// templates.
		this.configParameters.clear();
		
		//step 1: add templates profiles parameters
		_myXMLManager.ReadXMLCfgByModel("templates", null, this.configParameters);
		
		//for the pre-defined templates, also add copies with voice recognition turned off
		if(this.modelNumber == null || this.modelNumber.compareToIgnoreCase("sch-i400") != 0)
			addProfilesWithMicParam();
		else
		{
			// No copies are added for this model, so both template boundaries equal the template
			// count.
			this.templatesStepWithVoiceRecognition = this.configParameters.size();
			this.templatesStep = this.configParameters.size();
		}
		
		int templates = this.configParameters.size();
		CommUtil.WriteCleanLogIntoFile("===== Summary of profiles count =====");
		CommUtil.WriteCleanLogIntoFile("No.1 stage " + templates + " templates profiles.");
				
		//step 2: add the manufacturer parameters
		_myXMLManager.ReadXMLCfgByModel(_strManufacture, null, this.configParameters);
		int currentCount = this.configParameters.size();
		CommUtil.WriteCleanLogIntoFile("No.2 stage " + (currentCount - templates) + " XML manufacture profiles.");

		this.totalPermutationCount = this.configParameters.size();
		return (this.totalPermutationCount <= 0) ? false : true;
	}
	
	/**
	 * Drains the queue into a list, puts the originals back in the same order, then appends a
	 * clone of each with voice recognition set to 0. With 5 templates the queue holds 5 originals
	 * then 5 clones, templatesStepWithVoiceRecognition is 5 and templatesStep is 10.
	 */
	private void addProfilesWithMicParam()
	{
		List<StructConfigParameters> listConfigParameters = new ArrayList<>();
		StructConfigParameters myStructConfigParameters;
		do {
			myStructConfigParameters = this.configParameters.poll();
			if(myStructConfigParameters != null)
			{
				listConfigParameters.add(myStructConfigParameters);
			}
		}while(myStructConfigParameters != null);
		
		int length = listConfigParameters.size();
		for(int index = 0; index < length; ++index)
		{
			StructConfigParameters structConfig = listConfigParameters.get(index);
			this.configParameters.add(structConfig);
		}
		
		this.templatesStepWithVoiceRecognition = length;
		
		for(int index = 0; index < length; ++index)
		{
			StructConfigParameters structConfig = listConfigParameters.get(index);
			StructConfigParameters newStructConfig = structConfig.clone();
			newStructConfig.setUseVoiceRecognition((short)0);
			this.configParameters.add(newStructConfig);
		}
		this.templatesStep = this.configParameters.size();
	}
	
	/**
	 * True only at the one position just past the template section: with templatesStep 10 that is
	 * right after the 11th getNextConfig call. Because the test is equality, later positions give
	 * false again.
	 */
	public boolean isSearchTemplatesFinished()
	{
		if(isSearchTemplatesWithVoiceRecognitionFinished())
		{
			return true;
		}
		else if(currentPermutationPosition == this.templatesStep + 1)
		{
			return true;
		}
		return false;
	}
	
	private boolean isSearchTemplatesWithVoiceRecognitionFinished()
	{
		// The model is read at call time; for sch-i400 the boundary is the plain template count.
		if(currentPermutationPosition == this.templatesStepWithVoiceRecognition + 1)
		{
			if(this.modelNumber != null && this.modelNumber.compareToIgnoreCase("sch-i400") == 0)
				return true;
		}
		return false;
	}
	
	public void setModelNumber(String modelNumber)
	{
		this.modelNumber = modelNumber;
	}
	
	public int getProfileCount()
	{
		return this.totalPermutationCount;
	}

    /**
     * Maps progress onto the lower half: position 10 of 20 profiles gives 10*50/20 = 25. A zero
     * result becomes 1, and with no profiles loaded 0 is returned.
     */
    public int getCurrentExecutionPercent() {
    	int percent = 0;
    	if (this.totalPermutationCount != 0) {
    		percent = currentPermutationPosition * 50 / this.totalPermutationCount;
        	if (percent == 0) {
        		percent = 1;
        	} else if (percent >= 100) {
        		percent = 99;
        	}
    	}
    	return percent;
    }

    public StructConfigParameters getNextConfig()
    {
    	// The counter moves before the poll, so a call on an empty queue still advances it while
    	// returning null.
    	this.currentPermutationPosition++;
    	return this.configParameters.poll();
    }
}
