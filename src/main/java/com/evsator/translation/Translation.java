/*
 * Resolves display strings by id from three sources in turn: a table parsed from a config language
 * file into ap.aW, a language class loaded by name, and the Default class, with "N/A" when all
 * miss. init clears both languages, loads Default, picks loadLang for names starting with "Lang"
 * or reflection otherwise, then always rebuilds the character maps. initCharMaps splits a config
 * file into up to four lines that become replacement and case pairs. All state is static and
 * shared, and get runs init("") on first use.
 */
package com.evsator.translation;

import com.evsator.b.ap;
import com.evsator.c.ai;
import com.evsator.c.v;

import java.io.InputStream;

public class Translation {
	public static Language def;
	public static Language loc;
	public static String[] avail = {"Default"};
	public static String current = null;
	public static String loadedLangauge = null;
	public static boolean configTypeLanguage = false;
	
	public static char[] originalChar = null;
	public static char[] replacedChar = null;                                 
	public static char[] lower = null;                                 
	public static char[] upper = null;                                 


	public static void loadLang(String file) {
		try {
			// Only names starting with "Lang" count as file languages; other names return without
			// changing any state.
			if (! file.startsWith("Lang")) return;
			
			if(loadedLangauge != null) {
				// Reloading the same file is skipped, so repeated init calls with one language do
				// not reread it; the file's table is used again after a class language.
				if(loadedLangauge.equals(file)) { configTypeLanguage = true; return; }
			}
			
			byte[] data = ai.d(ap.al+"Config/"+file);
			
			// The shared table is emptied before parsing so entries from an earlier file cannot
			// survive; if the file is missing, the table stays empty but configTypeLanguage is
			// still set, so get falls through to the class languages.
			for(int i = 0; i < ap.aW.length ; i++) ap.aW[i] = null;
			
			if(data == null) {
				 if(ap.aA) v.b("failed to load language file "+file); 
			} else {
				ap.a(data,1);
			} 
		
			
			loadedLangauge = file;
			configTypeLanguage = true;
		} catch(Exception ex) {	 
			 if(ap.aA) v.b("Exception loading external language file : "+ex.getMessage()); 
		}
	}
	
	
	/**
	 * Each originalChar[x] is replaced by replacedChar[x] in order, so pairs apply to earlier
	 * output: with pairs a→b then b→c, "a" becomes "c".
	 */
	public static String doCharMap(String t) {
		
		try {
			if(t == null) return null;
			if(originalChar == null) return t;
			
			for(int x = 0; x < originalChar.length; x++) {
				t = t.replace(originalChar[x],replacedChar[x]);
			}
			
		} catch(Exception ex) {	 
			 if(t != null) if(ap.aA) v.b("Exception replacing chars :"+ex.getMessage()); 
		}
		return t;
	}
	
	/**
	 * Works like doCharMap with the lower and upper arrays, and returns the text unchanged when no
	 * case map was loaded.
	 */
	public static String toUpper(String t) {
		
		try {
			if(t == null) return null;
			if(lower == null) return t;
			
			for(int x = 0; x < lower.length; x++) {
				t = t.replace(lower[x],upper[x]);
			}
			
		} catch(Exception ex) {	 
			 if(t != null) if(ap.aA) v.b("Exception toupper chars :"+ex.getMessage()); 
		}
		return t;
	}           
	
	public static void init(String language) {
		try {
			// Both are cleared so Default is always reloaded; loc stays null for file languages,
			// leaving only the file table and Default.
			def = null;
			loc = null;
			
			if(def == null) {
				def = (Language) Class.forName("com.evsator.translation.Default").newInstance();
			}	
		
			if(language != null) if(language.length() > 0) {
				
				if(language.startsWith("Lang")) {
					loadLang(language);
					current = language;
				} else {
					configTypeLanguage = false;
					loc = (Language) Class.forName("com.evsator.translation."+language).newInstance();
					current = language;
				}
			}

		} catch(Exception ex) {}
		initCharMaps();
	}                   
	
	
	/**
	 * The line index picks the target array: 0 originalChar, 1 replacedChar, 2 lower, 3 upper; an
	 * empty or null line stores null, which disables that map.
	 */
	public static void handleLine(String line,int lineNo) {
		if(ap.aA) v.b("Handling map line :"+line);
		if(lineNo > 3) return;
		char[] chars = null;
		if(line != null) if(line.length() > 0) {
			chars = new char[line.length()];
			for(int x = 0; x < line.length(); x++) chars[x] = line.charAt(x); 
		}
		if(lineNo == 0) {
			originalChar = chars; 
		} else if(lineNo == 1) {
			replacedChar = chars;
		} else if(lineNo == 2) {
			lower = chars;             
		} else if(lineNo == 3) {
			upper = chars; 
		}
	}
	
	public static void initCharMaps() {
		try { 
			originalChar = null;
			replacedChar = null;
			lower = null;                                
			upper = null;   

			InputStream is = ai.f(ap.al + "Config/" + ap.aX);
			if(is == null) return; 
			byte[] data = ai.a(is);
			
			String worker = new String(data,"UTF-8");
			int lineNo = 0;
		
			String b =""; char c = 0;
			for(int y = 0; y < worker.length(); y++) {
				c = worker.charAt(y);
				if(c == '\n') continue;
				if(c == '\r') {
					handleLine(b,lineNo);
					b = "";
					lineNo++;
				} else {
					b += c;
				}
			}
			// Flushes the last line, which has no trailing '\r'.
			handleLine(b,lineNo);
			
			// A map is kept only when its target is at least as long as its source, because the
			// replace loops index the target by source position.
			if(originalChar != null) {
				if(replacedChar == null) { 
					originalChar = null;
				} else {
					if(replacedChar.length < originalChar.length) originalChar = null;
				}
			}
			if(lower != null) {
				if(upper == null) { lower  = null; return; }
				if(upper.length < lower.length) { lower = null; return; }
			}
	
		} catch(Exception ex) {
			if(ap.aA) v.b("Exception init char map : " +ex.getMessage());       
			
		}
	}
	
	public static String[] getAvailableList() {

        String[] list = ai.a("file:"+ap.al+"Config/",2,current, "");  
        for(int x = 0; x < avail.length; x++) list = ai.c(list, avail[x]);
        
        return list;
 
	}
	
	
	public static String get(int index) { 
		if(def == null ) init("");
		
		String data = null;
		// The file table is tried first only for file languages; a null entry falls through to loc
		// and then Default.
		if(configTypeLanguage) {
			data = ap.aW[index];	
		
			if(data != null) {
				return doCharMap(data);	
			} 
		}
		
		
		
		
		if(loc !=  null) data = loc.get(index);
		if(data != null) {
			return doCharMap(data);
		} 
		
	    data = def.get(index);
		if(data != null) {
			return (doCharMap(data));
		}
		    
		return "N/A";
	}
	

	
}
