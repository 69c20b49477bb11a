/*
 * Static helpers for null-tolerant string comparison, number parsing with fallback defaults, and
 * date and decimal formatting. One shared SimpleDateFormat and one DecimalFormat are reused, with
 * a pattern applied on each call. These classes are not thread-safe, so the date methods are
 * synchronized on the class and formatDouble locks df. The parsing helpers return a default or the
 * current date instead of throwing.
 */
package com.lib;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {
	
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf=new SimpleDateFormat();
	private static DecimalFormat df=new DecimalFormat();
	
	public static boolean equ(String left,String right){
		// null and empty count as equal. For example, equ(null, "") is true and equ("a", null) is
		// false.
		if(TextUtils.isEmpty(left)){
			return TextUtils.isEmpty(right);
		}else{
			return left.equals(right);
		}
	}
	
	public static final String toString(Object... texts)
    {     
        // Null elements are appended as the text null.
        StringBuilder sb=new StringBuilder(512);     
        for (int i = 0, len = texts.length; i < len; ++i)
             sb.append(texts[i]);      
        return sb.toString();
    }
    
	public static final float toFloat(String string,float def)
    {
     	// Null or unparseable input returns def. Float.parseFloat ignores surrounding whitespace.
     	if(string!=null){
     		try {
     			def=Float.parseFloat(string);
     		} catch (NumberFormatException e) {   	
     			e.printStackTrace();
     		}
    	}
        return def;
    }

	public static final double toDouble(String string,double def)
    {
     	if(string!=null){
     		try {
     			def=Double.parseDouble(string);
     		} catch (NumberFormatException e) {    	
     			e.printStackTrace();
     		}
    	}
        return def;
    }
    
    // Accumulates the value as a negative number so Integer.MIN_VALUE can be parsed
    public static final int toInteger(String string,int def)
    {
     	int result = 0;
    	if(string!=null){
    		string = string.trim();
    		int length = string.length();
    		if (0 != length) {      
    			// A leading '+' or '-' is skipped. A lone sign runs the loop zero times and
    			// returns 0, not def.
    			int negative =(string.charAt(0) == '-' || string.charAt(0) == '+') ? 1 : 0;
    			for (int i = negative; i != length; ++i) {
    				char rank = string.charAt(i);
    				if (rank < '0' || rank > '9') {   
    					return def;            
    				}
    				int digit = rank - '0';
    				// Below MIN_VALUE/10, multiplying by 10 would overflow, and temp < MIN_VALUE +
    				// digit catches overflow in the subtraction. Example: "-2147483648" ends at
    				// exactly MIN_VALUE and is returned. "2147483648" also ends there, but it has
    				// no minus sign, so def is returned.
    				if (result < Integer.MIN_VALUE / 10) {
    					return def;
    				}
    				int temp = result * 10;
    				if (temp < Integer.MIN_VALUE + digit) {
    					return def;
    				}
    				result = temp - digit;
    			} 					 				    
    			if('-'==string.charAt(0))  {
    				def=result;
    			}
    			else {            
    				if(result == Integer.MIN_VALUE){
    					return def;
    				}  		            
    				def=-result;
        	     }        
        	  	} 
    		}
    	return def;
    }

     public static final long toLong(String string,long def)
    {
     	// Uses the same negative accumulation and overflow checks as toInteger, with Long bounds.
     	long result = 0;
    	if(string!=null){
    		string = string.trim();
    		int length = string.length();
    		if (0 != length) {      
    			int negative =(string.charAt(0) == '-' || string.charAt(0) == '+') ? 1 : 0;
    			for (int i = negative; i != length; ++i) {
    				char rank = string.charAt(i);
    				if (rank < '0' || rank > '9') {   
    					return def;            
    				}
    				long digit = rank - '0';
    				if (result < Long.MIN_VALUE / 10) {
    					return def;
    				}
    				long temp = result * 10;
    				if (temp < Long.MIN_VALUE + digit) {
    					return def;
    				}
    				result = temp - digit;
    			} 					 				    
    			if('-'==string.charAt(0))  {
    				def=result;
    			}
    			else {            
    				if(result == Long.MIN_VALUE){
    					return def;
    				}  		            
    				def=-result;
        	     }        
        	  	} 
    		}
    	return def;
    }
    

    public static final synchronized Date parse(String template,String string)
    {
    	// The pattern is applied even when string is null. On null or a parse error, the current
    	// date is returned, never null.
    	sdf.applyPattern(template);
    	if(string!=null){
    		try {
    			return sdf.parse(string);
    		} catch (ParseException e) {    	
    			e.printStackTrace();
    		}
    	}
        return new Date();
    }
    
    /**
     * Uses whatever pattern the last call applied to sdf, or the platform default if none has been
     * applied yet. Any failure, including null input, yields the current date, so the declared
     * ParseException is never thrown.
     */
    public static synchronized Date parse(String text) throws ParseException
    {
    	Date date;
    	try
    	{
    		date=sdf.parse(text);
    	}
    	catch(Throwable e)
    	{
    		date=new Date();
    	}    		
    	return date;
    } 

    public static final synchronized String formatDate(String template,Date date)
    {
    	sdf.applyPattern(template);
    	return sdf.format(date);   
    }
    
    public static final synchronized String formatDate(String template)
    {
    	return formatDate(template,new Date());
    }
    
  //将String类型时间data转成Date ，进行格式化时间的输出
  	public static final synchronized String formatDate(String beforelate,String afterlate,String strDate)
  	{
  		try
  		{
  			// On failure, the input string comes back unchanged.
  			sdf.applyPattern(beforelate);
  			Date date=sdf.parse(strDate);
  			sdf.applyPattern(afterlate);
  			strDate=sdf.format(date);
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}
  		
  		return strDate;
  	}
    
    public static String formatDouble(String template,Object object){
		synchronized (df) {
			df.applyPattern(template);
			return  df.format(object);
		}
    }
    
    @SuppressLint("SimpleDateFormat")
	public static int daysBetween(Date smdate,Date bdate) 
    {  
    	int betweenDay=0;
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    	try {		
			// Formatting and reparsing with yyyy-MM-dd drops the time of day, so 23:59 and 00:01
			// on the next day count as 1 day.
			betweenDay=betweenDay(sdf.parse(sdf.format(smdate)), sdf.parse(sdf.format(bdate)));
		} catch (ParseException e) {
			android.util.Log.e("FormatUtils",e.getMessage(),e);
		}  
        return betweenDay;      
    }    
    
    private static int  betweenDay(Date smdate,Date bdate)  
    {    
        Calendar cal = Calendar.getInstance();    
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        // 四舍五入：跨夏令时的两天午夜相隔不是整 24 小时的倍数
        long between_days=Math.round((time2-time1)/(1000.0*3600*24));  
              
       // The result is positive when bdate is later. A difference beyond int range makes parseInt
       // throw NumberFormatException, which neither daysBetween catches.
       return Integer.parseInt(String.valueOf(between_days));           
    }   
    
    
    
    
    @SuppressLint("SimpleDateFormat")
	public static int daysBetween(String smdate,String bdate,String format) 
    {  
    	int betweenDay=0;
    	SimpleDateFormat sdf=new SimpleDateFormat(format);
    	try {		
			// Unparseable input is logged and 0 is returned. Any time of day in the format is
			// kept, so rounding decides partial days: 36 hours apart gives 1.5, which rounds to 2.
			betweenDay=betweenDay(sdf.parse(smdate), sdf.parse(bdate));
		} catch (ParseException e) {
			android.util.Log.e("FormatUtils",e.getMessage(),e);
		}  
        return betweenDay;      
    }    
      
	public static String beforNumDay(Date date,int day){
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		// A negative day moves back in time. Calendar.add carries into month and year, so the
		// result is the date that many days away, formatted as yyyyMMdd.
		c.add(Calendar.DAY_OF_YEAR, day);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}
}
