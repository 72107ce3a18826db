/*
 * Stores configuration as string key/value pairs. The typed getters parse the stored string each
 * time they are called and return null when the key is absent. Values that are present but
 * malformed throw the parser's exception rather than returning null.
 */
package com.zallazo.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
	private Map<String,String> configs;
	
	public SDKParams(){
		configs = new HashMap<String,String>();
	}
	
	/**
	 * Entries are copied into this object's own HashMap, so later changes to the source map do not
	 * affect it. A null map gives an empty set of parameters.
	 */
	public SDKParams(Map<String,String> configs){
		this();
		if(configs != null){
			for(String key:configs.keySet()){
				this.put(key, configs.get(key));
			}
		}
	}
	
	public boolean contains(String key){
		return configs.containsKey(key);
	}
	
	/**
	 * Boolean.parseBoolean never throws. Only "true", in any letter case, gives true, so "yes" or
	 * "1" give false.
	 */
	public Boolean getBoolean(String key){
		String value = getString(key);
		return value == null ? null :Boolean.parseBoolean(value);
	}
	
	/**
	 * Values that are not numbers, or are out of byte range, throw NumberFormatException. For
	 * example, "300" fails because a byte stops at 127. The other numeric getters follow the same
	 * rule for their own types.
	 */
	public Byte getByte(String key){
		String value = getString(key);
		return value == null ? null :Byte.parseByte(value);
	}
	
	public Double getDouble(String key){
		String value = getString(key);
		return value == null ? null :Double.parseDouble(value);
	}
	
	public Float getFloat(String key){
		String value = getString(key);
		return value == null ? null :Float.parseFloat(value);
	}
	
	public Integer getInt(String key){
        String value = getString(key);

        return value == null ? null :Integer.parseInt(value);
	}
	
	public Long getLong(String key){
		String value = getString(key);
		return value == null ? null :Long.parseLong(value);
	}
	
	public Short getShort(String key){
		String value = getString(key);
		return value == null ? null :Short.parseShort(value);
	}
	
	/**
	 * A key stored with a null value also returns null here, while contains reports true for it.
	 */
	public String getString(String key){
		String value = null;
		if(configs.containsKey(key)){
			value = configs.get(key);
		}
		return value;
	}
	
	public void put(String key,String value){
		configs.put(key, value);
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		for(String key:configs.keySet()){
			sb.append(key);
			sb.append("=");
			sb.append(configs.get(key));
			sb.append("\n");
		}
		
		return sb.toString();
	}
}
