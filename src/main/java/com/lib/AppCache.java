/*
 * Keeps app-wide settings and the signed-in user's profile in one private SharedPreferences file
 * named cache_file, which is reached through the single instance returned by get(). Named getters
 * and setters wrap fixed keys. Each setter goes through the generic put methods, and those commit
 * every change synchronously on the calling thread. Passwords pass through DesUtil before they are
 * stored. Arbitrary objects are stored as Java-serialized bytes turned into a Base64 string.
 */
package com.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppCache {

	private static AppCache cache=new AppCache();

    /**
     * This runs when the static instance is built, on first use of the class.
     * BaseApplication.getInstance() must already be non-null by then, or this line throws.
     */
    public  SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("cache_file",Context.MODE_PRIVATE);
        
	private AppCache (){
	}
	
	public static AppCache get(){
		return cache;
	}
	
	/**
	 * Defaults to true when the key was never written. By contrast, getBool("newTask") on the same
	 * missing key returns false.
	 */
	public boolean getNewTask(){
		return sp.getBoolean("newTask",true);
	}
	public void SetNewTask(boolean newTask){
		putBool("newTask", newTask);
	}
	
	public int getLast(){
		return sp.getInt("last", 0);
	}
	public void SetLast(int last){
		putInt("last", last);
	}

	public String getFactoryName(){
		return sp.getString("factoryName", "");
	}
	public void SetFactoryName(String factoryName){
		putString("factoryName", factoryName);
	}
	public String getMarrage(){
		return sp.getString("marrage", "");
	}
	public void SetMarrage(String marrage){
		putString("marrage", marrage);
	}
	public String getSignature(){
		return sp.getString("signature", "");
	}
	public void SetSignature(String signature){
		putString("signature", signature);
	}
	public String getSex(){
		return sp.getString("sex", "");
	}
	public void SetSex(String sex){
		putString("sex", sex);
	}
	public String getNickname(){
		return sp.getString("nickname", "");
	}
	public void SetNickname(String nickname){
		putString("nickname", nickname);
	}
	public String getFullName(){
		return sp.getString("fullName", "");
	}
	public void SetFullName(String fullName){
		putString("fullName", fullName);
	}
	public String getTel(){
		return sp.getString("tel", "");
	}
	public void SetTel(String tel){
		putString("tel", tel);
	}
	
	public String getUserName(){
		return sp.getString("username", "");
	}

	public void setUserName(String userName){
		putString("username", userName);
	}
	public void setUserPwd(String pwd){
		// Stores the DesUtil encoding, not the plain text. getUserPwd decodes with the same key
		// string, so the two calls must change together.
		putString("userPwd", DesUtil.encode("DES_KEY_PLACEHOLDER",pwd));
	}
	
	public String getUserPwd(){
		return DesUtil.decode("DES_KEY_PLACEHOLDER",sp.getString("userPwd", ""));
	}
	
	public void setUserId(String userId){
		putString("userId", userId);
	}
	
	public String getUserId(){
		return sp.getString("userId", "");
	}
	
	/**
	 * commit() writes to disk before it returns, so calling these setters on the main thread
	 * blocks it for the write. The typed getters below default to "", 0, 0 and false for missing
	 * keys.
	 */
	public void putString(String name,String content){
		sp.edit().putString(name, content).commit();
	}	
	public String getString(String name){
		return sp.getString(name,"");
	}

	public void putLong(String name,long content){
		sp.edit().putLong(name, content).commit();
	}	
	public long getLong(String name){
		return sp.getLong(name,0);
	}

	
	public void putInt(String name,int content){
		sp.edit().putInt(name, content).commit();
	}	
	public int getInt(String name){
		return sp.getInt(name,0);
	}
	
	public void putBool(String name,boolean content){
		edit().putBoolean(name, content).commit();
	}
	
	public boolean getBool(String name){
		return sp.getBoolean(name,false);
	}
	
	public void remove(String key){
		edit().remove(key).commit();
	}
	
	public SharedPreferences.Editor edit(){
		return sp.edit();
	}
	
	/**
	 * 保存对象到sharedpreferences，
	 */
	public void putSerializable(@NonNull String key,@NonNull Object obj){
		ObjectOutputStream os=null;
		ByteArrayOutputStream bs=null;
		try {
			if(obj!=null){
				bs=new ByteArrayOutputStream();
				os=new ObjectOutputStream(bs);
				os.writeObject(obj);
				// A null is written after the object. getSerializable reads only the first object,
				// so this trailing null is never read back.
				os.writeObject(null);
				String objBase64 = new String(Base64.encode(bs.toByteArray()));      
				putString(key, objBase64);  
				os.close();
				bs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(os!=null){
					os.close();
				}
				if(bs!=null){
					bs.close();
				}
			}catch (Exception e){
			}
		}
	}
	
	/**
	 * 将base64字符串转换为对象
	 */
	public Object getSerializable(String key) {    
		Object obj=null;
		// An empty or null key returns null without touching preferences. For a missing key,
		// getString yields an empty string rather than null, so decoding still proceeds. Any
		// exception thrown while building the stream or reading the object is printed, and null is
		// returned.
		if(!TextUtils.isEmpty(key)){
			String serialBase64=getString(key);      
			if(serialBase64!=null){
				byte[] mobileBytes = Base64.decode(serialBase64);      
				ObjectInputStream oi=null;
				ByteArrayInputStream bi=null;
				try {
					bi=new ByteArrayInputStream(mobileBytes);
					oi = new ObjectInputStream(bi);
					obj = oi.readObject();  
					oi.close();
					bi.close();
				} catch (Exception e){
					e.printStackTrace();
				}finally{
					try {
						if(bi!=null){
							bi.close();
						}
						if(oi!=null){
							oi.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		return obj;
	} 
	
	
	/**
	 * Removes every key in cache_file, including the stored user id and encoded password, not only
	 * the entries that have named accessors.
	 */
	public void clear(){
		sp.edit().clear().commit();
	}
	
}
