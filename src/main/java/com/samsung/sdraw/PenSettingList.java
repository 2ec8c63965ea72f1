/*
 * Keeps the recent pen list as two parallel lists, the settings and their numbers, with the newest
 * entry at index 0. Every add and remove is mirrored into the CanvasRenderer storage. After each
 * change a NotifyDataChanged event carrying the new size is posted on the mode context's event
 * bus. setStorage must be called before adding, removing or loading. selectedIndex tracks the
 * current entry, with -1 meaning none, and nextPenSetting cycles through the list, which holds at
 * most 12 entries.
 */
package com.samsung.sdraw;

import java.util.ArrayList;

/**
 * @ingroup SDK-BASE-BACKENDAPI 
 * A Recent Pen List is configured with maximum of 12 pen settings. If users add their favorite pen settings in pen setting dialog, this class adds the pen settings in recent pen list and displays them when using the function.<br><br>
 *
 */ 
class PenSettingList {
	/** 
	 * Property
	 * Instance of Canvas Renderer Class. 
	 */ 
	private CanvasRenderer storage;
	
	/** 
	 * Property
	 * Mode Context Abstract Class.  
	 */ 
	private AbstractModeContext modeContext;

	/** 
	 * Property
	 * Pen numbers of the list.  
	 */ 
	private ArrayList<Integer> numbers;
	
	/** 
	 * Property
	 * Pen settings.   
	 */ 
	private ArrayList<PenSetting> penSettings;
	
	private boolean loaded;

	/**
	 * Property
	 * List Data Selected Fields. 
	 */
	private int selectedIndex;
	
	/**
	 * 생성자
	 * This class is initialized.
	 */
	PenSettingList(){
		penSettings = new ArrayList<PenSetting>();
		numbers = new ArrayList<Integer>();
		loaded = false;
		selectedIndex = -1;
	}
	
	/**
	 *  Private Method
	 *  Method which inserts PenSetting information
	 * @param idx
	 * 	The list of indix should add into it.     
	 * @param setting
	 * 	PenSetting Information.  
	 */
	private void insertPenSetting(int idx, PenSetting setting){
		// Each list is checked for duplicates on its own. A setting whose preset equals one
		// already listed is not inserted, and a number already present is not inserted,
		// independently of each other.
		if(setting == null || penSettings == null) return;
		
		if(!penSettings.contains(setting)) penSettings.add(Math.min(idx, penSettings.size()), setting);
		if(!numbers.contains(setting.getNumber())) numbers.add(Math.min(idx, numbers.size()), setting.getNumber());
	}
	
	/**  
	 *  Method 
	 * 
	 *  Removes the pen setting from storage and saves the remaining pen numbers.
	 */
	private void deleteFromStorage(int number){
		storage.deletePenSetting(number);		
		// The numbers are saved after the pen number has been removed from the list, so the stored
		// list no longer contains it.
		storage.savePenNumbers(joinNumbers(), false);
	}
	
	/**
	 * Method
	 * Return next pen number, one above the first number in the list.
	 * 
	 * @return next number.
	 */
	private int nextNumber(){
		if(numbers == null || numbers.isEmpty()) return 0;
		// Adds insert at index 0, so numbers[0] is the newest, and the next number is one above
		// it. For example, [4, 3, 1] gives 5, and an empty list gives 0.
		return numbers.get(0) + 1;
	}
	
	/**
	 * Method
	 * Return Pen Information for given Index. 
	 * 
	 * @param index.
	 *  to get the respect element from the list. 
	 */
	public PenSetting getPenSetting(int index){
		if(index < 0 || index >= penSettings.size()) return null;
		return penSettings.get(index);
	}
	
	/**
	 * Method
	 * Return pen numbers for listing them in persistent storage.
	 * 
	 * @return String concatenating pen numbers.
	 */
	protected String joinNumbers(){
		StringBuilder str = new StringBuilder();
		// For example, [5, 3, 1] becomes "5,3,1", and an empty list becomes "".
		if(numbers == null) return str.toString();
		for (int i = 0; i < numbers.size(); i++){
			str.append(numbers.get(i));
			if(i != numbers.size() - 1) str.append(",");
		}
		return str.toString();
	}
	
	/**
	 * Method
	 * 목록 변경을 통지하기 위한 Mode context 설정. 
	 * 
	 * @param update
	 * 		Pass mode context for dispatch NotifyDataChanged Event.   
	 */
	void setModeContext(AbstractModeContext update){
		this.modeContext = update;
	}
	
	/**
	 * @ingroup SDK-LIB-API  Public Method for View Control 
	 * Function to add pen settings in recent pen list.
	 * 
	 */
	public void addPenSetting(PenSetting setting){
		// Once the list holds 12 settings, further adds are ignored without notice.
		if(penSettings == null || setting == null || penSettings.size() >= 12) return;
		// The number is assigned before inserting and saving, so both the storage key and the
		// joined number list include it.
		setting.setNumber(nextNumber());
		insertPenSetting(0, setting);
		storage.savePenSetting(setting.getPenAttributes(), setting.getNumber(), joinNumbers());
		if(modeContext != null){
       		 modeContext.mEventBusManager.post(modeContext.mEventBusManager.new NotifyDataChanged(penSettings.size()));
		}
	}
	
	/**
	 * Method
	 * Sets the storage of the pen settings.
	 * 
	 * @param storage
	 * 		Canvas renderer used as storage.  
	 */
	public void setStorage(CanvasRenderer storage){
		this.storage = storage;
	}
	
	/**
	 * Method
	 * Public Method This method will select matching pen settings with pen setting information. 
	 *
	 * @param penInfo
	 * 		PenSettingInfo data information. 
	 * @param force
	 *  	For select State Management. 
	 * @return for the selected State(True/False).
	 */
	public boolean selectMatching(PenSettingInfo penInfo, boolean force){
		// Type, colour, alpha and width must match. For any type other than 7, the first setting
		// that matches on these wins. For type 7, the beautify id, the fill style and style params
		// 0, 1, 2, 5 and 4 must also match. idx equals size when nothing matched. With force set,
		// a match selects idx and no match selects 0.
		int idx = 0;
		for(idx = 0; idx < penSettings.size(); idx++){
			PenSetting setting = penSettings.get(idx);
			if(penInfo.getPenType() != setting.getType()) continue;
			if(penInfo.getPenColor() != setting.getColor()) continue;
			if(penInfo.getPenAlpha() != setting.getAlpha()) continue;
			if(penInfo.getPenWidth() != setting.getWidth()) continue;
			if(setting.getType() != 7) break;
			if(penInfo.getBeautifyId() != setting.getBeautifyId()) continue;
			if(penInfo.getBeautifyLineFillStyleIndex() != setting.getLineFillStyle()) continue;
			int[] listParam = setting.getModulation();
			int[] penParam = penInfo.getBeautifyStyleParams();
			boolean matchFlag = true;
			// Only params 0, 1, 2, 5 and 4 are compared, so both arrays need at least 6 entries;
			// entries 3, 6 and 7 are ignored.
			if(listParam[0] != penParam[0]) matchFlag = false;
			else if(listParam[1] != penParam[1]) matchFlag = false;
			else if(listParam[2] != penParam[2]) matchFlag = false;
			else if(listParam[5] != penParam[5]) matchFlag = false;
			else if(listParam[4] != penParam[4]) matchFlag = false;
			if(matchFlag) break;
		}
		if(idx == penSettings.size()){
			if(force) selectedIndex = 0;
			return false;
		} else{
			if(force) selectedIndex = idx;
			return true;
		}
	}
	
	/**
	 * @ingroup SDK-LIB-API Public Method for View Control.
	 * 
	 * Method
	 * Function to retrieve pen settings list.
	 *
	 * @return PenSetting List. 
	 */
	public ArrayList<PenSetting> getPenSettings(){
		return penSettings;
	}

	/**
	 * @ingroup SDK-LIB-API  Public Method for View Control.
	 * Remove pen settings selected by user. 
	 *
	 * Public Method.
	 * 
	 * @param index
	 * 		Indicates the index of the pen setting which selects and removes a setting that a user wants to remove. 
	 * 			
	 */
	public void removePenSetting(int index){
		if(index < 0 || index >= penSettings.size()) return;
		PenSetting setting = penSettings.remove(index);
		// Removing an entry before the selection shifts the selection down by one. If the
		// selection is now past the end, it moves to the new last entry: with size 3, selected 2
		// and index 2 removed, selection becomes 1. Removing the selected entry elsewhere leaves
		// the selection on the entry that follows it.
		if(index < selectedIndex || selectedIndex >= size()) selectedIndex--;
		// The cast makes this remove(Object), which removes by value, rather than remove(int),
		// which removes by position.
		if(numbers.contains(setting.getNumber())) numbers.remove((Object)setting.getNumber());
		deleteFromStorage(setting.getNumber());
		// The removed setting's thumbnail is freed here, so callers must not use it afterwards.
		setting.recycle();
		if(modeContext != null){
    		 modeContext.mEventBusManager.post(modeContext.mEventBusManager.new NotifyDataChanged(penSettings.size()));
		}
	}
	
	/**
	 *  Method 
	 * 
	 *  Checks whether the list contains the pen setting.
	 * 
	 * @param setting
	 * @return
	 */
	public boolean containsPenSetting(PenSetting setting){
		return penSettings.contains(setting);
	}
	
	/**
	 * Method 
	 * 		Loads the pen settings from storage into the list. 
	 * 
	 */
	public void loadFromStorage(){
		// Stored settings are inserted in storage order without clearing the list first, so they
		// pass through the same duplicate checks as added ones.
		PenSetting[] settings = storage.loadPenSettings();

		if(settings == null){
			return;
		} else{
			for(int i = 0; i < settings.length; i++){
				insertPenSetting(i, settings[i]);
			}
		}
	}

	/**
	 *  Method
	 * Set Selected Index. 
	 * 
	 * @param index Selected index.
	 */
	public void setSelectedIndex(int index) {
		if(index >= size() || index < 0) return;
		this.selectedIndex = index;
	}

	/**
	 * Method
	 * This List Count return.
	 * 
	 * @return
	 * 	The return the respective data count values. 
	 */
	public int size() {
		return penSettings.size();
	}

	/**
	 * Clears the selected index.
	 */
	public void clearSelection() {
		selectedIndex = -1;
	}

	/**
	 * Checks whether a pen setting follows the selected one.
	 */
	public boolean hasNext() {
		// With no selection (-1), this is true whenever the list is not empty.
		return selectedIndex + 1 < size();
	}

	/**
	 * Method
	 * This is method to get the next Index of Pen Settings List.   
	 * 
	 * @return PenSetting for Index.
	 *  	
	 */
	public PenSetting nextPenSetting() {
		// The selection wraps to 0 after the last entry, and the first call from -1 returns entry
		// 0. On an empty list the selection becomes 0 and the result is null.
		selectedIndex++;
		if(selectedIndex >= size()) selectedIndex = 0;
		return getPenSetting(selectedIndex);
	}
}
