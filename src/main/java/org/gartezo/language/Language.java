/*
 * Base type for per-language tables of SMS command labels. Each subclass puts its labels into one
 * of the sixteen public static maps and returns it from getLanguage. The maps are static, so every
 * instance shares them. Each call puts the same keys again, so the last call decides the stored
 * values.
 */
package org.gartezo.language;

import java.util.HashMap;
import java.util.Map;

public abstract class Language {
	public static Map<String, String> cs = new HashMap<String, String>(); 
	public static Map<String, String> de = new HashMap<String, String>(); 
	public static Map<String, String> dk = new HashMap<String, String>(); 
	public static Map<String, String> es = new HashMap<String, String>(); 
	public static Map<String, String> fi = new HashMap<String, String>(); 
	public static Map<String, String> fr = new HashMap<String, String>(); 
	public static Map<String, String> hu = new HashMap<String, String>(); 
	public static Map<String, String> it = new HashMap<String, String>(); 
	public static Map<String, String> nl = new HashMap<String, String>(); 
	public static Map<String, String> no = new HashMap<String, String>(); 
	public static Map<String, String> po = new HashMap<String, String>(); 
	public static Map<String, String> ro = new HashMap<String, String>(); 
	public static Map<String, String> ru = new HashMap<String, String>(); 
	public static Map<String, String> se = new HashMap<String, String>(); 
	public static Map<String, String> sl = new HashMap<String, String>(); 
	public static Map<String, String> us = new HashMap<String, String>(); 
	
	
	/**
	 * Implementations fill a map with the keys LanguageUtil reads and return that same map.
	 */
	public abstract  Map<String,String> getLanguage();
}
