/*
 * Keeps every saved key/value pair in two parallel in-memory vectors and mirrors them to the MIDP
 * record store, where pair i sits in record IDs 2i+1 (key) and 2i+2 (value). load() fills the
 * vectors from the store, or seeds defaults and writes them if the store is absent.
 * unpackHighScores(), loadOptions() and loadGame() only read the vectors, so they must run after
 * load(). Ints are stored as four big-endian bytes plus a check byte, strings as raw bytes, and
 * each save method updates the vectors through putInt/putString and then rewrites the whole store
 * with writeStore().
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Saves/loads all game data (settings, rankings....) from RecordStore
 *
 */
final class SaveData {
	
	/**
	 *  Name of the record store
	 */
	private static String storeName = "jat";
	/**
	 * Keys are held lower-cased; recordValues.elementAt(i) is the value for
	 * recordKeys.elementAt(i), and that index also fixes which record IDs the pair occupies in the
	 * store.
	 */
	private static Vector recordKeys = new Vector();
	private static Vector recordValues = new Vector();
	
	/**
	 *  Supply some default highscores
	 */
	private static int highScoreCount = 10;
	/**
	 * Highest first, the order addHighScore keeps; load() copies slot j of this array and of
	 * defaultNames, so both need at least highScoreCount entries.
	 */
	private static final int[] defaultScores = { 50000, 20000, 18000, 16000, 15000,
		   14000, 13000, 12000, 11000, 10000};
	private static final String[] defaultNames = { "Ace","Blaze", "Comet", "Dash", "Echo", 
		    "Flash", "Ghost","Hawk", "Iris", "Jet"};
	
	private static String[] nameBuffer = new String[defaultNames.length];
    private static int[] scoreBuffer = new int[defaultNames.length];
    private static int[] rankBuffer = new int[defaultNames.length];
    
	static String[] highNames = nameBuffer;
	static int[] highScores = scoreBuffer;
	static int[] highRanks = rankBuffer;
	
	/**
	 * 1-based rank of the last score addHighScore accepted; left unchanged when a score does not
	 * qualify.
	 */
	private static int lastRank;
	
	static void resetRanks(){
		for(int i = 0; i < rankBuffer.length; i++){
			rankBuffer[i] = i+1;
		}
	}
    
    /**
     * Load data from Record Storage
     */
    static void load(){
    	// loadStore() returns false both when the store is absent and when reading it throws;
    	// either way the defaults are seeded into the vectors and written out.
    	if (!loadStore()){
    		System.out.println("Load RMS failed (may not exist yet)!");
    		// The inner loop writes keys high0..high9 and highi0..highi9; each further outer pass
    		// writes the same keys with the same values, and putRecord replaces rather than
    		// duplicates them.
    		for(int i=0;i<defaultNames.length;i++){
    			for(int j=0;j<highScoreCount;j++){
    				putString("high"+j,defaultNames[j]);
    				putInt("highi"+j,defaultScores[j]);
                }
    		}
    		for(int i=0;i<optionKeys.length;i++){
    			putInt(optionKeys[i],optionDefaults[i]);
    		}
    		writeStore();
    	}
    }
    
    /**
     * Extracts data
     */
    static void unpackHighScores(){
    	// A missing name key yields a null name, and a missing or corrupt score key yields 0 (see
    	// readValue).
    	for(int i=0;i<highScoreCount;i++){
            String recordKey = "high"+i;
            byte[] b = findRecord(recordKey);
            if(b != null){
            	highNames[i] = new String(b);
            }else{
            	highNames[i] = null;
            }
            highScores[i] = readValue("highi"+i);
    	}
    }
    
    static void loadOptions(){
    	// Only indices 0 and 1 (vibration, tips) are read here; loadGame() reads the rest. A key
    	// never saved reads as 0, so that option comes out off.
    	for(int i = 0; i < vibrateFxIndex; i++){
    		optionValues[i] = readValue(optionKeys[i]);
    	}
    	// Vibration setting
    	if(optionValues[0] == 0){
    		JackAttack.vibrateOn = false;
    	} else {
    		JackAttack.vibrateOn = true;
    	}
    	//Tips setting
    	if(optionValues[1] == 0){
    		JackAttack.tipsOn = false;
    	} else {
    		JackAttack.tipsOn = true;
    	}
    }
    
    static void loadGame(){
    	// Index mapping: 2 is level, 3 is coins, 4 is score, 5 is extraLives.
    	for(int i = vibrateFxIndex; i < optionKeys.length; i++){
    		// Reads indices 2 to 5; as in loadOptions, an absent key yields 0.
    		optionValues[i] = readValue(optionKeys[i]);;
    	}
    	JackAttack.level = optionValues[2];
    	JackAttack.coins = optionValues[3];
    	JackAttack.score = optionValues[4];
    	JackAttack.extraLives = optionValues[5];
    	Game.putSetting("JackAttack.gameLevel", JackAttack.level);
    	Game.putSetting("JackAttack.lifes", JackAttack.coins);
    	Game.putSetting("JackAttack.score", JackAttack.score);
    	Game.putSetting("JackAttack.extraLifePerScoreGiven", JackAttack.extraLives);
    }
       
    private static void saveHighScores(){
    	System.out.println("rmsSave");
    	System.out.println("highscore");
    	    	
        for(int i=0;i<highScoreCount;i++){
            String recordKey = "high"+i;
            putString(recordKey, highNames[i]);
              
            recordKey = "highi"+i;
            putInt(recordKey, highScores[i]);
        }
        writeStore();
    }
    
    // ---------- OPTIONS -----------//
    
    private static String vibrationKey = "Vib";
    private static String levelKey = "LVL";
    private static String livesKey = "Lifes";
    private static String scoreKey = "Score";
    private static String extraLifeKey = "ScoreGiven";
    private static String tipsKey = "Tips";
    
    /**
     * Order matters. optionDefaults, optionValues, loadOptions/loadGame and saveOptions/saveGame
     * all index by position: 0 vibration, 1 tips, 2 level, 3 lives, 4 score, 5 extra-life
     * count.
     */
    private static final String[] optionKeys = {
    	vibrationKey, tipsKey, levelKey, livesKey,
    	scoreKey, extraLifeKey
    };
    
    private static final int[] optionDefaults = {
    	0, 1, 1, 2, 
    	0, 0
    };
    
    private static int[] optionValues = {
    	0, 1, 1, 2, 
    	0, 0
    };
   
    private static final int vibrateFxIndex = 2;
    
    static void saveOptions(){
    	System.out.println("Rms.saveOptions");
    	//Vibration setting
        if(JackAttack.vibrateOn){
        	optionValues[0] = 1;
        } else {
        	optionValues[0] = 0;
        }
        //Tips setting
        if(JackAttack.tipsOn){
        	optionValues[1] = 1;
        } else {
        	optionValues[1] = 0;
        }
        
        // Only the first vibrateFxIndex (2) options are written; the game-state values in the
        // store stay as last saved by saveGame().
        for(int i = 0; i < vibrateFxIndex; i++){
        	putInt(optionKeys[i], optionValues[i]);
        }
        writeStore();
    }
    
    static void saveGame(){
    	System.out.println("Rms.saveGame");
        if(JackAttack.tipsOn){
        	optionValues[1] = 1;
        } else {
        	optionValues[1] = 0;
        }
        optionValues[2] = JackAttack.level;
        optionValues[3] = JackAttack.coins;
        optionValues[4] = JackAttack.score;
        optionValues[5] = JackAttack.extraLives;
        
        Game.putSetting("JackAttack.gameLevel", JackAttack.level);
    	Game.putSetting("JackAttack.lifes", JackAttack.coins);
    	Game.putSetting("JackAttack.score", JackAttack.score);
    	Game.putSetting("JackAttack.extraLifePerScoreGiven", JackAttack.extraLives);
    	
        // Starts at 1, so the tips setting and the game state are written but vibration is not.
        for(int i = 1; i < optionValues.length; i++){
        	putInt(optionKeys[i], optionValues[i]);
        }
        writeStore();
    }
       
    /**
     * Strictly greater: a score equal to the lowest entry does not qualify. With the default
     * table, 10001 beats 10000 at slot 9, while 10000 returns false.
     */
    static boolean qualifiesForHighScore(int score){
    	for(int i = 0; i < highScoreCount; i++){
    		if(score > highScores[i]){
    			return true;
    		}
    	}
    	return false;
    }
    
    static void bindArrays(){
    	highNames = nameBuffer;
    	highRanks = rankBuffer;
    	highScores = scoreBuffer;
    }
    
    /**
     * Assumes highScores is sorted highest first, so the first entry the score beats gives its
     * rank.
     */
    static boolean addHighScore(String name, int score){
        int myRank = 0;
        int testScore = score;

        //are we bigger than any score
        for (int i = 0; i < highScores.length; i++){
            if (testScore > highScores[i]){
                // Example with the default table: 15500 first beats 15000 at index 4, so myRank is
                // 5.
                myRank = i + 1;
                lastRank = myRank;
                break;
            }
        }
        if (myRank > 0){
            int min = 999999999;
            int minIdx = 0;
            //locate the min
            for (int i = 0; i < highScores.length; i++){
                if (min > highScores[i]){
                    min = highScores[i];
                    minIdx = i;
                }
            }
            
            //now replace the smallest
            highScores[minIdx] = score;
            // The new entry takes the lowest slot (index 9, holding 10000, in the example) and the
            // sort below moves it up to its rank.
            highNames[minIdx] = name;

            // insertion sort, highest score first
            int key;
            int j;
            String keyS;
            // Shifts only while key is strictly larger, so a new score tied with existing ones
            // lands after them. Example: 15500 at index 9 moves past 11000..14000 and 15000 and
            // stops under 16000 at index 4, matching myRank.
            for (int i = 1; i < highScores.length; i++){
                key = highScores[i];
                keyS = highNames[i];
                j = i;
                while((j > 0) && (key > highScores[j - 1])){
                    highScores[j] = highScores[j - 1];
                    highNames[j] = highNames[j - 1];
                    j--;
                }
                highScores[j] = key;
                highNames[j] = keyS;
            }
            
            for(int i = 0; i < highScores.length; i++){
            	System.out.println(highScores[i] + " <-> " + highNames[i]);
            }
            
            //this is a highscore
            saveHighScores();
            return true;
        } else {
        	return false;
        }
    }
    
    // --------- RMS-specific load/set methods ------------//
    
    private static boolean loadStore(){
    	// The store's name is looked up in the list first, so openRecordStore with create set to
    	// true runs only for a store that exists and never creates an empty one here.
    	boolean loaded = false;
    	String[] names;
    	
    	if((names = RecordStore.listRecordStores()) != null){
    		for (int i = 0; i < names.length; i++){
    			System.out.println("Recordstore: " + names[i]);
    			if (storeName.equals(names[i])){
    				loaded = true;
    				break;
    			}
    		}
    		if (!loaded){
    			System.out.println("The store (" + storeName + ") did not exist");
    		}
    	} else {
    		System.out.println("No stores existed");
    	}
    	
    	if (!loaded){
    		return false;
    	}
    	
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            int nRecords = recordStore.getNumRecords();
            
            // Records are stored as key/value pairs
            for(int i = 0; i < nRecords >> 1; i++){
                // Record IDs start at 1, so pair i is read from IDs 2i+1 and 2i+2; pair 2, for
                // example, uses IDs 5 and 6. An odd trailing record is skipped by nRecords >> 1.
                putRecord(new String(recordStore.getRecord((i<<1)+1)), 
                	recordStore.getRecord((i<<1)+1+1));
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e){
            return false;
        }
    }
    
         
    private static void writeStore(){
       try {
            // The first loop expects the vectors to hold at least one pair per stored pair, which
            // load() provides by reading the store into them first.
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            int currentRecords = recordStore.getNumRecords();
            
            for(int i = 0; i < currentRecords >> 1; i++){
                byte[] key = ((String)recordKeys.elementAt(i)).getBytes();
                byte[] value = (byte[])recordValues.elementAt(i);
                recordStore.setRecord((i<<1)+1, key, 0, key.length);
                recordStore.setRecord((i<<1)+1+1, value, 0, value.length);
            }
            // Pairs beyond those already stored are appended key then value, so the IDs addRecord
            // hands out continue the same 2i+1/2i+2 layout.
            for(int i = 0; i < recordKeys.size()-(currentRecords >> 1); i++){
                byte[] key = ((String)recordKeys.elementAt(i+(currentRecords >> 1))).getBytes();
                byte[] value = (byte[])recordValues.elementAt(i+(currentRecords >> 1));
                recordStore.addRecord(key, 0, key.length);
                recordStore.addRecord(value, 0, value.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e){
            System.out.println(e);
        }
    }
    
    private static byte[] findRecord(String key){
        // Lower-cased to match putRecord, so lookups ignore case: "Vib" finds the stored key
        // "vib".
        key=key.toLowerCase();
        for(int i = 0; i < recordKeys.size(); i++){
            String recordKey = (String)recordKeys.elementAt(i);
            if(recordKey.equals(key)){
                return (byte[])recordValues.elementAt(i);
            }
        }
        return null;
    }
    
    ///////////////////////// Reading blocks //////////////////////////
    
    /**
     * Gets the primitive int value of a variable from the database
     *
     * @param name the name of the variable
     * @return the primitive int value if the variable currently has
     *         an int representation in the database, 0 otherwise
     */
    private static int readValue(String name){
        byte[] block;
        if((block = findRecord(name))!=null){
            // Each signed Java byte is turned into 0..255 before reassembly; block[0] is the most
            // significant byte.
            int b0 = block[0]<0?block[0]+0x100:block[0];
            int b1 = block[1]<0?block[1]+0x100:block[1];
            int b2 = block[2]<0?block[2]+0x100:block[2];
            int b3 = block[3]<0?block[3]+0x100:block[3];
            int crc = block[4]<0?block[4]+0x100:block[4];
            // The same checksum putInt computes, over the bytes in the same order. Example: value
            // 1 is stored as {0,0,0,1,125}, since 0x0f+0x40+0x20+0x0f-1 = 125, so it passes.
            int chksum = 0x0f-(b0&0x0f)+0x40-(b1&0x0f)+0x20-(b2&0x0f)+0x0f-(b3&0x0f);
            if(crc != chksum){
                System.out.println("CRC-fail in variable '"+name+"'");
                return 0;
            } else {
	            return (b0<<24) + (b1<<16) + (b2<<8) + b3;
            }
        }
        return 0;
    }
    
    /**
     * Updates a string representation of a variable in the database.
     *
     * @param name the name of the variable
     * @param value the string value of the variable.
     */
    private static void putString(String name, String value){
    	putRecord(name, value.getBytes());
    }
    
    /**
     * Updates a primitive int representation of a variable in the database.
     *
     * @param name the name of the variable
     * @param value the primitive int value of the variable.
     */
    private static void putInt(String name, int value){
        // The unsigned shift keeps the top byte in 0..255 even for negative values; the lower
        // bytes are masked. The check byte computed below always lies between 66 and 126.
        int b3 = value>>>24;
        int b2 = (value>>16)&0xff;
        int b1 = (value>>8)&0xff;
        int b0 = value&0xff;
        int chksum = 0x0f-(b3&0x0f)+0x40-(b2&0x0f)+0x20-(b1&0x0f)+0x0f-(b0&0x0f);
        byte[] key = new byte[]{(byte)b3, (byte)b2, (byte)b1, (byte)b0, (byte)(chksum&0xff)};
        putRecord(name, key);
    }
    
    /**
     * Replaces the value when the lower-cased key already exists, otherwise appends, so each key
     * occurs once and keeps its first index and thus its place in the store.
     */
    private static void putRecord(String key, byte[] value){
        key=key.toLowerCase();
        for(int i = 0; i < recordKeys.size(); i++){
            String recordKey = (String)recordKeys.elementAt(i);
            if(recordKey.equals(key)){
                recordValues.setElementAt(value, i);
                return;
            }
        }
        recordKeys.addElement(key);
        recordValues.addElement(value);
    }
}
